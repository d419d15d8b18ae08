/*
 * Pairs a Trace with a set of picking parameters held in package-private double fields with fixed
 * starting values, so other classes in galledor can read or change them for each channel.
 */
package galledor;

public class Channel {
	//class variables
	private Trace trace;
	// Picking parameters, standard values for short-period data at 100 samples per second.
	double Itr1 = 3;
	double MinSmallZC = 40;
	double MinBigZC = 3;
	double MinPeakSize = 162;
	double MaxMint = 500;
	double i9 = 3;
	double RawDataFilt = 0.985;
	double CharFuncFilt = 3.0;
	double StaFilt = 0.4;
	double LtaFilt = 0.015;
	double EventThresh = 5.0;
	double RmavFilt = 0.9961;
	double DeadSta = 1200.0;
	double CodaTerm = 132.7;
	double AltCoda = 0.8;
	double PreEvent = 1.5;
	double Erefs = 135000.0;
	//constructors
	Channel(Trace t){
		trace = t;
	}
	//method
	public Trace getTrace(){
		return trace;
	}
}
