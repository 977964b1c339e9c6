/*
 * ImageJ filter that finds seed points in an 8-bit grey or RGB image by passing the pixels to
 * JNICircularVoting.compute, then lists the seeds in a table and draws a cross on the image at
 * each one. run first calls showArgWindow, which fills the parameter fields from a dialog. It then
 * copies one grey channel into packed grey RGB ints and hands them to compute. The seeds come back
 * as triples, which showResultUI and the marking loops both read.
 */
import ij.IJ;
import ij.ImagePlus;
import ij.gui.GenericDialog;
import ij.plugin.filter.PlugInFilter;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;

import javax.swing.JFrame;

public class CircularVoting_ implements PlugInFilter {
	int channel;
	int hmin;
	int hmax;
	int radius;
	int minGrad;
	int minVote;
	int sigma;

	public int setup(String arg, ImagePlus imp) {
		if (arg.equals("about")) {
			showAbout();
			return DONE;
		}
		return DOES_8G + DOES_RGB;
	}

	public void run(ImageProcessor ip) {
		boolean isByte = (ip instanceof ByteProcessor);
		if (!showArgWindow(isByte))
			return;

		int w = ip.getWidth();
		int h = ip.getHeight();
		ip.getRoi();

		int[] pixels = null;
		if (!isByte) {
			int[] originalPixels = (int[]) ip.getPixels();
			// Shift is 0, 8 or 16 bits. For example, channel 1 of 0x123456 gives 0x34, stored as
			// 0x343434.
			int channelOffset = channel * 8;

			pixels = new int[originalPixels.length];

			for (int i = 0; i < originalPixels.length; i++) {
				int gray = (originalPixels[i] >> channelOffset) & 0xff;
				pixels[i] = (gray << 16) + (gray << 8) + gray;
			}
		} else {
			byte[] originalPixels = (byte[]) ip.getPixels();

			pixels = new int[originalPixels.length];

			for (int i = 0; i < originalPixels.length; i++) {
				// Masking turns the signed byte into 0..255.
				int gray = originalPixels[i] & 0xff;
				pixels[i] = (gray << 16) + (gray << 8) + gray;
			}
		}

		int circleSize = 4;
		JNICircularVoting cv = new JNICircularVoting();
		int[] seeds = cv.compute(pixels, h, w, hmin, hmax, radius, minGrad,
				minVote, sigma);

		// Any result shorter than two entries is reported as no seeds.
		if (seeds.length < 2)
			IJ.error("NO seeds Found.");
		else {
			showResultUI(seeds);

			/** Mark it */
			if (isByte) {
				byte[] pdata = (byte[]) ip.getPixels();

				// Each triple holds row, column and a third value. Every cross arm covers
				// circleSize pixels before the seed and circleSize minus one after it, 8 pixels
				// per arm.
				for (int i = 0; i < seeds.length / 3; i++) {
					// Since bytes are signed, only grey values 1..127 count as bright here.
					int count = 0;
					for (int j = seeds[i * 3] - circleSize; j < seeds[i * 3]
							+ circleSize; j++)
						if (pdata[j * w + seeds[i * 3 + 1]] > 0)
							count++;

					for (int j = seeds[i * 3 + 1] - circleSize; j < seeds[i * 3 + 1]
							+ circleSize; j++)
						if (pdata[seeds[i * 3] * w + j] > 0)
							count++;

					int mark = 0;
					// More than 8 of the 16 sampled pixels bright means the cross is drawn with -1
					// (255), otherwise with 0, so it contrasts with its surroundings.
					if (count > 2 * circleSize)
						mark = -1;

					for (int j = seeds[i * 3] - circleSize; j < seeds[i * 3]
							+ circleSize; j++)
						pdata[j * w + seeds[i * 3 + 1]] = (byte) mark;

					for (int j = seeds[i * 3 + 1] - circleSize; j < seeds[i * 3 + 1]
							+ circleSize; j++)
						pdata[seeds[i * 3] * w + j] = (byte) mark;
				}
			} else {
				// RGB crosses are drawn in pure red.
				int[] pdata = (int[]) ip.getPixels();

				for (int i = 0; i < seeds.length / 3; i++) {
					for (int j = seeds[i * 3] - circleSize; j < seeds[i * 3]
							+ circleSize; j++)
						pdata[j * w + seeds[i * 3 + 1]] = 0xff0000;

					for (int j = seeds[i * 3 + 1] - circleSize; j < seeds[i * 3 + 1]
							+ circleSize; j++)
						pdata[seeds[i * 3] * w + j] = 0xff0000;
				}
			}
		}
	}

	void showAbout() {
		IJ
				.showMessage("Circular Voting",
						"Sample Imaging Group");
	}

	/**
	 * Numbers must be read in the order the fields were added. Channel exists only for RGB images,
	 * so it is read only then and clamped to 0..2.
	 */
	boolean showArgWindow(boolean isByte) {
		GenericDialog dlg = new GenericDialog("Circular Voting settings");

		if (!isByte)
			dlg.addNumericField("Channel:", 0, 0);

		dlg.addNumericField("Diameter:", 26, 0);
		dlg.addNumericField("Min Vote:", 1000, 0);
		dlg.addNumericField("Sigma:", 3, 0);

		dlg.showDialog();

		if (dlg.wasCanceled()) {
			IJ.error("Plugin canceled!");
			return false;
		}

		if (!isByte) {
			channel = (int) dlg.getNextNumber();
			if (channel < 0)
				channel = 0;
			if (channel > 2)
				channel = 2;
		}

		hmin = 0;
		// Diameter 26 gives hmax 19 (19.5 truncated). hmin, radius and minGrad are fixed at 0.
		hmax = (int) (dlg.getNextNumber() * 0.75);
		radius = 0;
		minGrad = 0;
		minVote = (int) dlg.getNextNumber();
		sigma = (int) dlg.getNextNumber();

		return true;
	}

	void showResultUI(int[] seeds) {
		JFrame f = new JFrame("CircularVoting");
		f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		// Columns are index, column, row and the third seed value.
		Object[][] data = new Object[seeds.length / 3][4];
		for (int i = 0; i < data.length; i++) {
			data[i][0] = new Integer(i);
			data[i][1] = new Integer(seeds[i * 3 + 1]);
			data[i][2] = new Integer(seeds[i * 3]);
			data[i][3] = new Integer(seeds[i * 3 + 2]);
		}

		CVTable table = new CVTable(data);
		table.setOpaque(true); // content panes must be opaque
		f.setContentPane(table);

		f.pack();

		f.setVisible(true);
	}
}
