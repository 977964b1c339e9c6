/*
 * An ImageJ filter that asks for settings, turns an 8-bit or RGB image into packed gray ints, and
 * passes them to a native circular-voting routine that returns seeds as flat triples. The first
 * two values of each triple are used as row and column, and the third is only shown. Seeds are
 * listed in a table window and drawn onto the image as crosses. The dialog fills the parameter
 * fields, which run then reads, so showArgWindow must succeed before the computation.
 */
import ij.IJ;
import ij.ImagePlus;
import ij.gui.GenericDialog;
import ij.plugin.filter.PlugInFilter;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;

import javax.swing.JFrame;

public class CircularVoting_ implements PlugInFilter{

	int channel;
	int hmin;
	int hmax;
	int radius;
	int minGrad;
	int minVote;
	int sigma;
	
	
	public int setup(String arg, ImagePlus imp) {
		if(arg.equals("about"))
		{
			showAbout();
			return DONE;
		}
		// Accepts 8-bit grayscale and RGB images; "about" only shows the message.
		return DOES_8G+DOES_RGB;
	}

	public void run(ImageProcessor ip) {
		int[] pixel;
		boolean isBW = ip instanceof ByteProcessor;

		if(showArgWindow(isBW))
		{
			int width = ip.getWidth();
			int height = ip.getHeight();
			ip.getRoi();
			if(!isBW)
			{
				pixel = (int[])ip.getPixels();
				// apply a mask to get only a single channel
				int shift = channel*8;
				int[] pixelNew = new int[pixel.length];
				for(int i=0; i<pixel.length; i++)
				{
					int value = (pixel[i]>>shift) & 0xff;
					// Copies the byte into all three color bytes, so 0x7f becomes 0x7f7f7f.
					pixelNew[i] = (value<<16)+(value<<8)+value;
				}
				pixel = pixelNew;
			}
			else
			{
				byte[] bpixel = (byte[])ip.getPixels();
				pixel = new int[bpixel.length];
				// convert byte pixel to integer
				for(int i=0; i<bpixel.length; i++)
				{
					// Masking undoes Java's signed bytes, so -1 becomes 255.
					int v = bpixel[i] & 0xff;
					pixel[i] = (v<<16) + (v<<8) + v;
				}
			}
			
			// compute seeds using JNI library
			JNICircularVoting jcv = new JNICircularVoting();
			int[] seeds = jcv.compute(pixel, height, width, hmin, hmax, radius, minGrad, minVote, sigma);
			// Fewer than two values cannot hold a full triple, so this is treated as no seeds.
			if(seeds.length < 2)
			{
				IJ.error("NO seeds Found.");
			}
			else
			{
				showResultUI(seeds);
				{
					int halfWidth = 4;

					if(isBW)
					{
						byte[] p = (byte[])ip.getPixels();
						// plot seeds as marks on image
						for(int s=0; s<seeds.length/3; s++)
						{
							int count = 0;
							// Each arm runs from center minus 4 up to center plus 3, which is 8
							// pixels.
							for(int i=seeds[s*3]-halfWidth; i<seeds[s*3]+halfWidth; i++)
							{
								if(p[i*width + seeds[s*3+1]]>0)
									count ++;
							}
							for(int j=seeds[s*3+1]-halfWidth; j<seeds[s*3+1]+halfWidth; j++)
							{
								if(p[seeds[s*3]*width+j]>0)
									count ++;
							}
							byte markValue = 0;
							// The mark is 0xff when more than 8 of the 16 arm pixels test above
							// zero as signed bytes; otherwise it is 0.
							if(count > halfWidth*2)
							{
								markValue = (byte)0xff;
							}
							for(int i=seeds[s*3]-halfWidth; i<seeds[s*3]+halfWidth; i++)
							{
								p[i*width + seeds[s*3+1]] = markValue;
							}
							for(int j=seeds[s*3+1]-halfWidth; j<seeds[s*3+1]+halfWidth; j++)
							{
								p[seeds[s*3]*width+j] = markValue;
							}
						}
					}
					else
					{
						int[] p = (int[])ip.getPixels();
						// plot seeds as marks on image
						for(int s=0; s<seeds.length/3; s++)
						{
							for(int i=seeds[s*3]-halfWidth; i<seeds[s*3]+halfWidth; i++)
							{
								// The cross is drawn in pure red.
								p[i*width + seeds[s*3+1]] = 0xff0000;
							}
							for(int j=seeds[s*3+1]-halfWidth; j<seeds[s*3+1]+halfWidth; j++)
							{
								p[seeds[s*3]*width+j] = 0xff0000;
							}
						}
						
					}
					
				}
			}
		}
	}

	
	void showAbout()
	{
		IJ.showMessage("Circular Voting", "Example Imaging Lab");
	}
	
	boolean showArgWindow(boolean isBW)
	{
		GenericDialog gd = new GenericDialog("Circular Voting settings");
		if(!isBW)
			gd.addNumericField("Channel:", 0, 0);
		gd.addNumericField("Diameter:", 26, 0);
		gd.addNumericField("Min Vote:", 1000, 0);
		gd.addNumericField("Sigma:", 1, 0);
		gd.showDialog();
		if(gd.wasCanceled())
		{
			IJ.error("Plugin canceled!");
			return false;
		}
		if(!isBW)
		{
			// Values are read in the order the fields were added, so the optional channel field
			// comes first.
			channel = (int)gd.getNextNumber();
			if(channel<0)
				channel = 0;
			if(channel>2)
				channel = 2;			
		}
		hmin = 0;
		// For example, a diameter of 26 gives 19.5, which is cut to 19.
		hmax = (int)(gd.getNextNumber()*0.75);
		radius = 0;
		minGrad = 0;
		minVote = (int)gd.getNextNumber();
		sigma = (int) gd.getNextNumber();
		return true;
	}

	void showResultUI(int[] seeds)
	{
		JFrame frame = new JFrame("CircularVoting");
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        //Create and set up the content pane.
        Object[][] data = new Object[seeds.length/3][4];
        
        for(int s=0; s<seeds.length/3; s++)
        {
            // Table columns are index, column (second value), row (first value) and the third
            // value.
            data[s][0] = new Integer(s);
            data[s][1] = new Integer(seeds[s*3+1]);
            data[s][2] = new Integer(seeds[s*3+0]);
            data[s][3] = new Integer(seeds[s*3+2]);
        }

        CVTable newContentPane = new CVTable(data);
        newContentPane.setOpaque(true); //content panes must be opaque
        frame.setContentPane(newContentPane);

         //Display the window.
        frame.pack();
        frame.setVisible(true);
	}

}
