/*
 * Stores samples and their rate and precomputes each sample's time; the getters hand back the
 * stored arrays, so callers share them.
 */
package galledor;

public class Trace {
	//class variables
	private double[] samp;
	private double[] time;
	private double samprate;
	//constructors
	Trace(double[] samples, double startTime, double sampRate){
		samp = samples;
		samprate = sampRate;
		// Time in seconds of each sample, so element 0 is the start of the trace.
		time = new double[samp.length];
		for(int i = 0; i<time.length; i++){
			// At 100 samples per second from 0, sample 1001 falls at 10.01 s.
			time[i] = startTime + i / samprate;
		}
	}
	//method
	public double[] getBaseSamp(){
		return samp;
	}
	public double[] getBaseTime(){
		return time;
	}
	public double getSampRate(){
		return samprate;
	}
}
