/*
 * Finds circular seeds in an 8-bit or RGB image by radial voting and marks them. The settings
 * dialog fills the parameter fields first, then run turns the chosen channel or gray value into
 * packed gray ints and passes them with those fields to the JNICircularVoting compute call. That
 * call returns seeds as flat triples, which are listed in a table window and drawn as crosses into
 * the image's own pixel array.
 */
import ij.IJ;
import ij.ImagePlus;
import ij.gui.GenericDialog;
import ij.plugin.filter.PlugInFilter;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;

import javax.swing.JFrame;

public class Radial_Voting_ implements PlugInFilter {
    /**
     * Byte index of the RGB channel to read, clamped to 0–2 by showArgWindow; not used for 8-bit
     * images.
     */
    int channel;
    int hmin, hmax;
    int radius;
    int minGrad, minVote, sigma;

    public int setup(String arg, ImagePlus imp){
	if (arg.equals("about"))	{
	    showAbout();
	    return DONE;
	}
	
	// Only 8-bit gray and RGB images reach run, so the byte[] and int[] casts there hold.
	return DOES_8G + DOES_RGB;
    }

    public void run(ImageProcessor ip){
	boolean is8Bit = (ip instanceof ByteProcessor);

	if (!showArgWindow(is8Bit))
	    return;

	int w = ip.getWidth();
	int h = ip.getHeight();
	int[] pixels32;
	ip.getRoi();
	if (!is8Bit) {
	    int[] pixels = ((int[])ip.getPixels());
	    int v;
	    // Picks one byte of the packed 0xRRGGBB pixel: 0 reads the lowest byte, and 2 reads the
	    // red byte at bits 16–23.
	    int shift = channel*8;
	    pixels32 = new int[pixels.length];
	    for (int i = 0; i < pixels.length; i++) {
		v = (pixels[i]>>shift) & 0xFF;
		// The value is copied into all three bytes, so 8-bit and RGB input reach compute in the
		// same gray format.
		pixels32[i] = (v<<16) + (v<<8) + v;
	    }
	} else {  // 8Bit
	    byte[] pixels = (byte[])ip.getPixels();
	    pixels32 = new int[pixels.length];
	    for (int i = 0; i < pixels.length; i++) {
		int v = pixels[i] & 0xFF;
		pixels32[i] = (v<<16) + (v<<8) + v;
	    }
	}
	
	JNICircularVoting cv = new JNICircularVoting();
	// Each seed takes three ints: index 0 is the row (multiplied by w below), index 1 the column,
	// and index 2 a third value shown in the table.
	int[] seeds = cv.compute(pixels32, h, w, hmin, hmax, radius, 
				minGrad, minVote, sigma);
	if (seeds.length < 2) {
	    IJ.error("NO seeds Found.");
	} else {
	    showResultUI(seeds);

	    if (is8Bit) {
		int distanceThreshold = 4;
			
		byte[] pixels = (byte[])ip.getPixels();
		for (int i = 0; i < seeds.length/3; i++) {
		    int support;
		    int color = 0;
		    // play with this value
		    // compute support
		    support = 0;
		    for (int x = seeds[i*3] - distanceThreshold; 
			 x < seeds[i*3] + distanceThreshold; 
			 x ++) {
			// Java bytes are signed, so only stored values 1–127 count as support here.
			if (pixels[ x*w + seeds[i*3+1]] > 0) {
			    support ++;
			}
		    }
		    for (int y = seeds[i*3+1] - distanceThreshold; 
			 y < seeds[i*3+1] + distanceThreshold; 
			 y ++) {
			if (pixels[ seeds[i*3]*w + y ] > 0) {
			    support ++;
			}
		    }
		    // Each arm spans eight pixels, from the centre minus 4 to the centre plus 3, giving 16
		    // samples. More than 8 set pixels draws the cross white, since byte -1 is 255;
		    // otherwise it is drawn black.
		    if (support > distanceThreshold*2) {
			color = -1;
		    }
				
		    for (int x = seeds[i*3] - distanceThreshold; 
			 x < seeds[i*3] + distanceThreshold; 
			 x ++) {
			pixels[ x*w + seeds[i*3+1]] = (byte) color;
		    }
		    for (int y = seeds[i*3+1] - distanceThreshold; 
			 y < seeds[i*3+1] + distanceThreshold; 
			 y ++) {
			pixels[ seeds[i*3]*w + y ] = (byte) color;
		    }
		}
	    } else {
			
		int[] pixels = (int[])ip.getPixels();
		for (int i = 0; i < seeds.length/3; i++) {
		    int distanceThreshold = 4;
		    // Pure red in ImageJ's packed RGB.
		    int color = 0xFF0000;
		    for (int x = seeds[i*3] - distanceThreshold; 
			 x < seeds[i*3] + distanceThreshold; 
			 x ++) {
			pixels[ x*w + seeds[i*3+1]] = color;
		    }
		    for (int y = seeds[i*3+1] - distanceThreshold; 
			 y < seeds[i*3+1] + distanceThreshold; 
			 y ++) {
			pixels[ seeds[i*3]*w + y ] = color;
		    }
		}
	    }
	}
	return;
    }

    void showAbout() {
	IJ.showMessage("Circular Voting", "Lawrence Berkeley National Lab");
    }
    
    boolean showArgWindow(boolean is8Bit) {
	GenericDialog gd = new GenericDialog("Circular Voting settings");
	if (!is8Bit) {
	    gd.addNumericField("Channel:", 0, 0);
	}
	int defaultDiameter = 26;
				
	gd.addNumericField("Diameter:", defaultDiameter, 0);
	int defaultMinVote = 1000;
	gd.addNumericField("Min Vote:", defaultMinVote, 0);
	int defaultSigma = 3;
	gd.addNumericField("Sigma:", defaultSigma, 0);
	gd.showDialog();
	if (gd.wasCanceled()) {
	    IJ.error("Plugin canceled!");
	    return false;
	}
	if (!is8Bit) {
	    // Numbers come back in the order the fields were added, so channel is read first only when
	    // its field exists.
	    channel = (int)gd.getNextNumber();
	    if (channel<0) channel=0;
	    if (channel>2) channel=2;
	}
	hmin = 0;
	// Taken from the diameter times 0.75, so the default 26 gives 19.5, which truncates to 19.
	hmax = (int) (gd.getNextNumber() * 0.75);
	radius = 0;
	minGrad = 0;
	minVote = (int) gd.getNextNumber();
	sigma = (int) gd.getNextNumber();
		
	return true;
    }
    
    void showResultUI(int[] seeds) {
	JFrame frame = new JFrame("CircularVoting");
	frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		
		
	// Each row lists the seed number, then column before row (swapping the first two seed ints),
	// then the third value.
	Object[][] data = new Object [seeds.length/3][4];
	for (int i = 0; i < data.length; i ++) {
	    data[i][0] = new Integer(i);
	    data[i][1] = new Integer(seeds[i*3+1]);
	    data[i][2] = new Integer(seeds[i*3]);
	    data[i][3] = new Integer(seeds[i*3+2]);
	}
	CVTable table = new CVTable(data);	
	table.setOpaque(true);
	frame.setContentPane(table);
 		

	frame.pack();
	frame.setVisible(true);

    }
    
}
