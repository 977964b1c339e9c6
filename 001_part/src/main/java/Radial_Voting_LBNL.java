/*
 * An ImageJ filter that finds circular seeds by radial voting and marks them on the image. setup
 * limits it to 8-bit grayscale and RGB images. run asks for settings through showArgWindow, which
 * fills the shared parameter fields that run then passes to the native compute call. Pixels are
 * first turned into grayscale values packed as int triplets, taken either from one RGB channel or
 * from the byte values. compute returns a flat array read as triples of row, column and vote; with
 * at least two entries, the triples are listed in a table window and each seed is drawn on the
 * image as a small cross.
 */
import ij.IJ;
import ij.ImagePlus;
import ij.gui.GenericDialog;
import ij.plugin.filter.PlugInFilter;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;

import javax.swing.JFrame;

public class Radial_Voting_LBNL implements PlugInFilter
{
    /**
     * RGB channel index, clamped to 0..2 in showArgWindow and only read for RGB images.
     */
    int channel;
    int hmin,hmax,radius,minGrad,minVote,sigma; //CV parameters

    public int setup(String arg, ImagePlus imp)
    {
        if (arg.equals("about")) {
            showAbout();
            return DONE;
        }
        // ImageJ calls run only with 8-bit grayscale or RGB processors, so the pixels are either
        // byte[] or int[].
        return DOES_8G + DOES_RGB;
    }


    public void run(ImageProcessor ip)
    {
        boolean isByte = (ip instanceof ByteProcessor);

        // A cancelled dialog skips all processing; the parameter fields hold the user's settings
        // only after this returns true.
        if(showArgWindow(isByte))
        {
            int w = ip.getWidth();
            int h = ip.getHeight();

            ip.getRoi();

            int imgData[];

            if( isByte == false)
            {
                int[] pixels = (int[])ip.getPixels();

                // Channel 0 selects bits 0 to 7, the low byte of packed 0xRRGGBB, and channel 2
                // selects the high red byte.
                int shift = channel*8;

                imgData = new int[pixels.length];

                for(int i = 0; i<pixels.length; i++)
                {

                    int v = (pixels[i] >> shift) & 0xff;

                    // The chosen byte is copied into all three bytes; for channel 1 and pixel
                    // 0x123456, v is 0x34 and the result is 0x343434.
                    imgData[i]  = ( v<<16 ) + ( v<<8 ) + v;
                }
            }
            else
            {
                byte[] pixels = (byte[])ip.getPixels();
                imgData = new int[pixels.length];

                for(int i = 0; i<pixels.length; i++)
                {
                    // Masking undoes Java's signed byte, so a pixel of 200 stays 200 instead of
                    // -56.
                    int v = pixels[i] & 0xff;
                    imgData[i]  = ( v<<16 ) + ( v<<8 ) + v;
                }
            }//if

            int halfWidth = 4;
            JNICircularVoting cv = new JNICircularVoting();
            int[] seeds = cv.compute(imgData, h, w, hmin,hmax,radius,minGrad, minVote, sigma);

            if( seeds.length<2)
                IJ.error("NO seeds Found.");
            else{
                showResultUI(seeds); //show the result table
                if( isByte)
                {
                    byte[] pixels = (byte[])ip.getPixels();

                    // Each seed takes three entries (row, column, vote); a trailing partial triple
                    // is dropped by the integer division.
                    for( int i=0; i < seeds.length/3; i++)
                    {
                        int count = 0;
                        // Samples an 8-pixel vertical run and an 8-pixel horizontal run through
                        // the seed, from offset -4 to +3, counting nonzero pixels out of 16.
                        for(int row = seeds[i*3]- halfWidth; row < seeds[i*3]+ halfWidth; row++)
                        {
                            if( pixels[row*w+ seeds[i*3+1]] > 0)
                                count = count + 1;
                        }

                        for(int col = seeds[i*3+1]- halfWidth; col < seeds[i*3+1]+ halfWidth; col++)
                        {
                            if( pixels[ seeds[i*3]*w+col] > 0)
                                count = count + 1;
                        }

                        int color = 0;
                        // More than 8 nonzero samples out of 16 draw the cross at 255; otherwise
                        // it is drawn at 0.
                        if( count > halfWidth*2)
                            color = -1; //0xff
                        else
                            color = 0;

                        for(int row = seeds[i*3]- halfWidth; row < seeds[i*3]+ halfWidth; row++)
                        {
                            pixels[row*w+ seeds[i*3+1]] = (byte)color;
                        }

                        for(int col = seeds[i*3+1]- halfWidth; col < seeds[i*3+1]+ halfWidth; col++)
                        {
                            pixels[ seeds[i*3]*w+col] = (byte)color;
                        }
                    }
                } else
                {
                    int[] pixels = (int[])ip.getPixels();

                    for( int i=0; i < seeds.length/3; i++)
                    {
                        for(int row = seeds[i*3]- halfWidth; row < seeds[i*3]+ halfWidth; row++)
                        {
                            // Packed 0x00ff0000 is pure red in ImageJ RGB pixels.
                            pixels[row*w+ seeds[i*3+1]] = 0x00ff0000;
                        }

                        for(int col = seeds[i*3+1]- halfWidth; col < seeds[i*3+1]+ halfWidth; col++)
                        {
                            pixels[ seeds[i*3]*w+col] = 0x00ff0000;
                        }
                    }

                }
            }
        }
    }


    void showAbout()
    {
        IJ.showMessage("Radial Voting","Example Research Institute");
    }

    boolean showArgWindow(boolean isByte)
    {
        GenericDialog gd = new GenericDialog("Radial Voting Settings");

        if(isByte == false)
            gd.addNumericField("Channel:", 0, 0);

        gd.addNumericField("Diameter:", 26, 0);
        gd.addNumericField("Min Vote:", 1000, 0);
        gd.addNumericField("Sigma:", 3, 0);

        gd.showDialog();

        if( gd.wasCanceled())
        {
            IJ.error("Plugin canceled!");
            return false;
        }

        if(isByte == false)
        {
            // getNextNumber reads fields in the order they were added, so the channel comes first
            // only when its field exists.
            channel = (int)gd.getNextNumber();

            if(channel < 0)
                channel = 0;
            if(channel > 2)
                channel = 2;
        }
        hmin = 0;
        // Three quarters of the Diameter field, truncated, becomes hmax: 26 gives 19.5, which
        // becomes 19. hmin, radius and minGrad are fixed at 0.
        hmax = (int)(gd.getNextNumber()*0.75);
        radius = 0;
        minGrad = 0;
        minVote = (int)(gd.getNextNumber());
        sigma = (int)(gd.getNextNumber());

        return true;
    }

    void showResultUI(int[] results)
    {
        JFrame jf = new JFrame("Radial Voting Results");

        jf.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        int n = results.length/3;

        Object[][] data = new Object[n][4];
        for(int i=0; i<n; i++)
        {
            // The columns swap the stored order: CenterX takes the column entry and CenterY takes
            // the row entry.
            data[i][0] = new Integer(i);
            data[i][1] = new Integer(results[i*3+1]);
            data[i][2] = new Integer(results[i*3]);
            data[i][3] = new Integer(results[i*3+2]);
        }

        CVTable newContentPane = new CVTable(data);
        newContentPane.setOpaque(true); //content panes must be opaque
        jf.setContentPane(newContentPane);

        jf.pack();
        jf.setVisible(true);
    }
}
