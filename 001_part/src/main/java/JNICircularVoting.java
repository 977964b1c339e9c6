/**
 * Wraps a native voting routine from the cvnativelib library, loaded once at class initialization;
 * main calls it on a blank 10 by 10 image and prints the first two results.
 */
class JNICircularVoting
{
    static {
        System.loadLibrary("cvnativelib");
    }
    native int[] compute(int[] image, int h, int w, int hmin, int hmax, int radius, int minGrad, int minVote, int sigma);

    public final static void main(String args[]) {
        JNICircularVoting cv = new JNICircularVoting();
        int results[] = cv.compute(new int[100], 10, 10, 1, 10, 20, 10, 1000, 1);
        if (results.length < 2)
            System.out.println("NO seeds Found.");
        else
            System.out.println("x="+results[0]+" y="+results[1]);
    }

}
