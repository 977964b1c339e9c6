/*
 * ImageJ filter that finds circular seed points in an 8-bit gray or RGB image with a native
 * circular voting routine and marks them in place. run first reads settings from a dialog into the
 * shared fields, then converts the pixels to packed gray integers and passes them to compute along
 * with those settings. The returned triples (row, column, vote) are listed in a table window, then
 * drawn as crosses directly into the image's pixel array.
 */
import ij.IJ;
import ij.ImagePlus;
import ij.gui.GenericDialog;
import ij.plugin.filter.PlugInFilter;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;

import javax.swing.JFrame;

public class Radial_Voting implements PlugInFilter
{
   // Variables required to save user input
    int channel;
    int hmin ;
    int hmax ;
    int radius ;
    int minGrad ;
    int minVote ;
    int sigma ;
    
    public int setup(String arg, ImagePlus imp)
    {
        if (arg.equals("about"))
        {
            showAbout();
            return DONE;
        }
        // Accepts only 8-bit gray and RGB images, so run can cast the pixel array to byte[] or
        // int[].
        return DOES_8G+DOES_RGB;
    }
    
    public void run(ImageProcessor ip)
    {
        boolean isByte = ip instanceof ByteProcessor;
        if(!showArgWindow(isByte))
            return;
        
        int w = ip.getWidth();
        int h = ip.getHeight();
        ip.getRoi();
        
        // Convert pixel data to 1D array of packed gray RGB integers
            int [] data;
        if(!isByte)
        {
            int [] rgb = (int [])ip.getPixels();
            // For packed RGB, channel 0 reads the lowest byte (blue) and 2 the highest (red). For
            // example, with channel 2, pixel 0x123456 gives n=0x12 and data 0x121212.
            int chShift = channel*8;
            data = new int [rgb.length];
            for(int i=0;i<rgb.length;i++)
            {
                int n = (rgb[i]>>chShift)&0xFF;
                data[i] = (n<<16)+(n<<8)+n;
            }
        }
        else
        {
            byte [] rgb = (byte [])ip.getPixels();
            data = new int [rgb.length];
            for(int i=0;i<rgb.length;i++)
            {
                int n = rgb[i] & 0xff;
                data[i] = (n<<16)+(n<<8)+n;
            }
        }

        
		JNICircularVoting circularVoting = new JNICircularVoting();
        
		int [] seeds = circularVoting.compute(data, h, w, hmin, hmax, radius, minGrad, minVote, sigma);
        
		// Fewer than two entries cannot hold one full (row, column, vote) triple.
		if(seeds.length<2)
        {
			IJ.error("NO seeds Found.");
			return;
        }
        
        showResultUI(seeds);
                
        // Mark each seed (row, column, vote) with a cross of half-width n
        int n = 4;
        if(isByte)
        {
            byte [] rgb = (byte [])ip.getPixels();
            for(int k=0;k<seeds.length/3;k++)
            {
                int c = 0;
                // Each arm runs from center-n to center+n-1, so 8 pixels, with rows in seeds[k*3]
                // and columns in seeds[k*3+1].
                for(int i=seeds[k*3]-n; i<seeds[k*3]+n; i++)
                    if(rgb[i*w+seeds[k*3+1]]>0)
                        c ++;
                for(int i=seeds[k*3+1]-n; i<seeds[k*3+1]+n; i++)
                    if(rgb[seeds[k*3]*w+i]>0)
                        c ++;
                byte color = 0;
                // Pixels are compared as signed bytes, so only unsigned 1–127 count. If more than
                // 8 of the 16 do, the cross is drawn as 255 (byte -1), otherwise as 0.
                if(c>n*2)
                    color = -1;
                for(int i=seeds[k*3]-n; i<seeds[k*3]+n; i++)
                    rgb[i*w+seeds[k*3+1]] = color;
                for(int i=seeds[k*3+1]-n; i<seeds[k*3+1]+n; i++)
                    rgb[seeds[k*3]*w+i] = color;
            }
        }
        else
        {
            int [] rgb = (int [])ip.getPixels();
            for(int k=0;k<seeds.length/3;k++)
            {
                for(int i=seeds[k*3]-n; i<seeds[k*3]+n; i++)
                    rgb[i*w+seeds[k*3+1]] = 0xff0000;
                
                for(int i=seeds[k*3+1]-n; i<seeds[k*3+1]+n; i++)
                    rgb[seeds[k*3]*w+i] = 0xff0000;
            }
        }
    }
    
    void showAbout()
    {
        IJ.showMessage("Circular Voting", "Example Research Lab");
    }
    
    boolean showArgWindow(boolean isByte)
    {
        GenericDialog gd = new GenericDialog("Circular Voting settings");
		
        if(!isByte)
        {
            gd.addNumericField("Channel:",0,0);
        }
        
		gd.addNumericField("Diameter:",26,0);
		gd.addNumericField("Min Vote:",1000,0);
		gd.addNumericField("Sigma:",3,0);
               
        gd.showDialog();
        if(gd.wasCanceled())
        {
			IJ.error("Plugin canceled!");
			return false;
		}
        
        // getNextNumber returns fields in the order they were added, so these reads must follow
        // the addNumericField order.
        if(!isByte)
        {
            channel = (int)gd.getNextNumber();
            if(channel<0) channel = 0;
            if(channel>2) channel = 2;
        }

		hmin = 0;
        
		// The maximum is three quarters of the entered diameter, truncated. For example, 26 gives
		// 19.
		hmax = (int)(gd.getNextNumber()*0.75);
        
        radius = 0;
        
        minGrad = 0;
        
		minVote = (int)gd.getNextNumber();
		
        sigma = (int)gd.getNextNumber();
		
        return true;
    }

	
	/**
	 * Columns are index, x (column), y (row) and vote. Closing the window disposes only that
	 * frame.
	 */
	void showResultUI(int [] seeds)
	{
		JFrame f = new JFrame("CircularVoting");
		f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		Object [][]data = new Object [seeds.length/3][4];
		for(int i=0;i<data.length;i++)
		{
			data[i][0] = new Integer(i);
			data[i][1] = new Integer(seeds[i*3+1]);
			data[i][2] = new Integer(seeds[i*3+0]);
			data[i][3] = new Integer(seeds[i*3+2]);
		}
		CVTable tab = new CVTable(data);
		tab.setOpaque(true);
		f.setContentPane(tab);
		f.pack();
		f.setVisible(true);
	}
}
