package galledor;

import java.util.Vector;

public class PickAnalysis {
	//class variables
	private PickCalculator p;
	//constructors
	PickAnalysis(Channel c){
		// Runs the whole picker over the trace at construction, so the getters only read stored
		// results.
		p = new PickCalculator(c);
	}
	//method
	public double[] getPickTimes(){
		// All getters return null rather than an empty array when nothing was stored. Arrays keep
		// storage order, so same-index entries belong to one pick.
		if(p.picks.size()<1){
			return null;
		}
		double[] output = new double[p.picks.size()];
		for(int i = 0; i<output.length; i++){
			output[i] = p.picks.elementAt(i).time;
		}
		return output;
	}
	public double[] getPickCodas(){
		if(p.picks.size()<1){
			return null;
		}
		double[] output = new double[p.picks.size()];
		for(int i = 0; i<output.length; i++){
			output[i] = p.picks.elementAt(i).codalen;
		}
		return output;
	}
	public String[] getFstMotions(){
		if(p.picks.size()<1){
			return null;
		}
		String[] output = new String[p.picks.size()];
		for(int i = 0; i<output.length; i++){
			// Motion letter followed by the weight, e.g. "U" and 2 give "U2".
			output[i] = p.picks.elementAt(i).FirstMotion+String.valueOf(p.picks.elementAt(i).weight);
		}
		return output;
	}
	public double[] getFailedPickTimes(){
		if(p.failedpicks.size()<1){
			return null;
		}
		double[] output = new double[p.failedpicks.size()];
		for(int i = 0; i<output.length; i++){
			output[i] = p.failedpicks.elementAt(i).time;
		}
		return output;
	}
	public String[] getFailedPickCause(){
		if(p.failedpicks.size()<1){
			return null;
		}
		String[] output = new String[p.failedpicks.size()];
		for(int i = 0; i<output.length; i++){
			output[i] = p.failedpicks.elementAt(i).cause;
		}
		return output;
	}
	//internal classes
	private class PickCalculator{
		Channel chan;
		double[] samp;
		double st;
		double samprate;

		PickCalculator(Channel c){
			chan = c;
			samp = chan.getTrace().getBaseSamp();
			st = chan.getTrace().getBaseTime()[0];
			samprate = chan.getTrace().getSampRate();

			// Needs at least 100 samples. The loop runs 99 times on samples 1..99, because Sample
			// reads samp[sa-1] and cannot start at 0.
			int RestartLength = 100;
			//warm up the filters
			while(--RestartLength != 0){
				Sample(++sa); //throw away this sample
			}

			//start pick block, essentially, pick() fcn
			while(sa < samp.length){
				int event_found = ScanForEvent();
				// After ScanForEvent returns 1, sa is the trigger sample. When it returns 0, sa
				// has reached samp.length and the loop ends.
				int saevent = sa; //The sample at which the Event occurred

				if(event_found == 1){ //return 1, continue, else do not record the pick
					int event_active = EventActive();
					if(event_active ==-1){ //CODA too short
						// Failure codes -1, -2 and -3 are stored as the cause strings "1", "2" and
						// "3". A return of 1 (trace ran out) records nothing.
						failedpicks.add(new FailedPick(c.getTrace().getBaseTime()[saevent], "1"));
					}
					if(event_active == -2){ //too long between ZC
						failedpicks.add(new FailedPick(c.getTrace().getBaseTime()[saevent], "2"));
					}
					if(event_active == -3){ //criteria not met
						failedpicks.add(new FailedPick(c.getTrace().getBaseTime()[saevent], "3"));
					}
				}
			}
		}

		private void Sample(int sa){
			//Get sample and modify it
			rold = rdat;
			rdat = rdat * chan.RawDataFilt + (samp[sa] - samp[sa-1]) + 1.0E-10;

			//Get characteristic function
			double rdif = rdat - rold;
			double rdifsq = rdif * rdif;
			double edat = rdat * rdat + chan.CharFuncFilt * rdifsq;

			//Characteristic function filters
			esta += chan.StaFilt * (edat - esta);
			elta += chan.LtaFilt * (edat - elta);
			eref = elta * chan.EventThresh;

			//running mean absolute value
			eabs = chan.RmavFilt * eabs + (1.0 - chan.RmavFilt) * Math.abs(rdat);
		}
		private int ScanForEvent(){
			while(++sa < samp.length){
				double old_eref = eref;
				Sample(sa);

				// Written as !(eabs > DeadSta), so a NaN eabs still lets the trigger fire.
				if(!(eabs > chan.DeadSta) && esta > eref){ //Sta-Lta > threshold
					//Picks will be stored during coda in event active

					//Initialize EventTrigger() variables
					possiblePickTime = st + sa / samprate;
					len_win = 0;
					len_sec = 0;
					for (int wi = 0; wi < aav.length; wi++)
						aav[wi] = 0;

					//Initialize EventActive() variables
					crtinc = eref / chan.Erefs;
					// ecrit starts at eref from before this sample and rises by crtinc at every
					// zero crossing.
					ecrit = old_eref;
					evlen = 0;
					isml = 0;
					k = 0;
					m = 1;
					mint = 0;
					ndrt = 0;
					next = 0;
					nzero = 0;
					rlast = rdat;
					rsrdat = 0.0;
					sarray[0] = (int)samp[sa];
					tmax = Math.abs(rdat);
					xfrz = 1.6 * eabs;
					xdot = (int)(samp[sa] - samp[sa - 1]);
					if(xdot < 0)
						rbig = (-xdot)/ 3;
					else
						rbig = xdot / 3;
					rbig = eabs > rbig ? eabs : rbig;
					if (eabs > chan.AltCoda * chan.CodaTerm) {
						cocrit = chan.PreEvent * eabs;
						// The negative sign marks a coda that started over high background.
						len_out = -1;
					} else {
						cocrit = chan.CodaTerm;
						len_out = 1;
					}

					//set flags, makes the event trigger work
					coda_status = 1;
					pick_status = 1;
					return 1;
				}
			}
			return 0;
		}

		private int EventActive(){
			while(++sa < samp.length){
				Sample(sa);

				if(coda_status == 1){
					int lwindow = (int)samprate;
					// Windows are two seconds long, except the first (len_win 0), which is one second.
					if(len_win != 0){
						lwindow *= 2;
					}
					rsrdat += Math.abs(rdat);
					if((++ndrt) >= lwindow){
						int pwin [] = new int[] {1, 2, 3, 4, 5, 6, 7, 8, 10, 12, 16, 20, 24, 28, 32, 36, 40, 44,
								48, 56, 64, 70, 73};
						// len_win is compared before the increment. The aav history shifts only at
						// the window counts listed in pwin.
						if(len_win++ == pwin[k]){
							for(int i=5;i>0;i--){
								aav[i]=aav[i-1];
							}
							k++;
						}//rolling averaging system

						// Seconds covered so far: len_win=3 gives 5. Capped at 144.
						len_sec = 2 * len_win - 1;
						if(len_sec==145)
							len_sec = 144;

						if(pick_status == 2){ //Are we high enough above the noise?
							if(len_sec >= chan.i9){ //Are we long enough?
								// Coda length is set to i9 for now and overwritten at coda end.
								picks.add(new Pick(possiblePickTime, (int)chan.i9));
								picks.lastElement().FirstMotion = FirstMotion;
								picks.lastElement().weight = weight;
								pick_status = 0;
							}
						}

						double ave_abs_val= rsrdat/lwindow;
						// Rounds to the nearest integer.
						aav[0] = (int)(ave_abs_val + 0.5);
						ndrt=0;
						rsrdat=0.0;

						//coda ends when the window runs out or the amplitude drops below cocrit
						if((len_win == 73)||(ave_abs_val < cocrit)){
							if(len_sec < chan.i9){
								return -1; //Coda too short to record signal
							}
							//apply the sign chosen at trigger time to the coda length
							len_out *= len_sec;
							coda_status = 2;
						}
					}
				}

				//Deactivation features
				//Two cases need to be considered in terms of deactivation
				{ //When Coda is finished, either a pick is active or it is not
					if(coda_status == 2){
						if(pick_status == 0){ //Not Picking type and deactivating
							//alter coda length and remove from future ref
							picks.lastElement().codalen = len_out;
							coda_status = 0;
						}
						if(pick_status == 2){ //Picking and deactivating
							picks.add(new Pick(possiblePickTime, len_out));
							picks.lastElement().FirstMotion = FirstMotion;
							picks.lastElement().weight = weight;
							coda_status = 0;
							pick_status = 0;
						}
					}
				}

				//Possible time for pick
				if(pick_status == 1) {
					// sarray holds the trigger sample at index 0 and the next nine samples.
					if(++evlen < 10) //save the first samples of the event
						sarray[evlen] = (int)samp[sa];
					if(next < 3) { //track the peak until three peaks are stored
						double adata = Math.abs(rdat);
						if(adata > tmax)
							tmax=adata;
					}

					if(Math.abs(rdat)>=rbig) {
						if(Sign(rdat, rlast) != rdat){ //big zero crossing
							nzero++;
							rlast=rdat;
						}
					}

					if(++mint > chan.MaxMint){ //Too long since last zero cross, forget about it
						return -2;
					}

					// Sign returns rdat unchanged when rdat and rold share a sign, or when rdat is
					// 0. So this skips samples without a crossing.
					if(Sign(rdat, rold) == rdat)
						continue; //no zero crossing, skip to main loop
					mint=0;
					ecrit+=crtinc;
					isml++;
					if(esta > ecrit) //isml counts small zero crossings below ecrit
						isml=0;

					if(next < 3){ //next is essentially a counter
						xpk[next++] = tmax;
						if(next == 1){
							double vt3 = tmax / 3.0;
							rbig = vt3 > rbig ? vt3 : rbig; //Peak big enough to establish a new rbig
						}
						tmax=0.0;
					} //end of peak detector part

					// Integer division: Itr1=3, m=10 gives 6.
					int itrm = (int) chan.Itr1 + (m/(int) chan.Itr1);
					if (m > 150) {
						itrm = 50;
					}
					// m is incremented on every crossing. The decision waits until m equals
					// MinSmallZC or isml reaches itrm.
					if ((++m != chan.MinSmallZC) && (isml < itrm))
						continue; //criteria not yet decided

					//Now need to determine if we have met minimum peak size
					{
						int noise = 1; //assume noise unless we find otherwise
						for (int i = 0; i < 3; i++) {
							if (xpk[i] >= chan.MinPeakSize) {
								// Only the first peak at or above MinPeakSize is tested. Noise is
								// cleared only at exactly MinSmallZC crossings with enough big
								// crossings.
								if((m == chan.MinSmallZC) && (nzero >= chan.MinBigZC))
									noise=0;
								break;
							}
						}
						if(noise == 1) { //Must be too small
							return -3;
						}
					}

					//Up/Down Motion
					{
						FirstMotion="?";
						int kk=0;
						if(xdot > 0){
							while((sarray[kk+1] >= sarray[kk]) && (kk != 8)) kk++; //is the uphill case
							if(kk != 0) {
								FirstMotion="U";
							}
						}else{
							while((sarray[kk+1] <= sarray[kk]) && (kk != 8)) kk++; //is the downhill case
							if(kk != 0){
								FirstMotion="D";
							}
						}
					}

					{
						//Weighting
						double xpc = xpk[0] > Math.abs((double)sarray[0]) ? xpk[0] : xpk[1];
						double xon = Math.abs(xdot / xfrz);
						double xp0 = xpk[0] / xfrz;
						double xp1 = xpk[1] / xfrz;
						double xp2 = xpk[2] / xfrz;
						//default is 3
						weight=3;
						if ((xp0 > 2.0) && (xon > 0.5) && (xpc > 25.0)) weight=2;
						if ((xp0 > 3.0) && ((xp1 > 3.0) || (xp2 > 3.0)) && (xon > 0.5) && (xpc > 100.0)) weight=1;
						if ((xp0 > 4.0) && ((xp1 > 6.0) || (xp2 > 6.0))  && (xon > 0.5) && (xpc > 200.0)) weight=0;
					}

					pick_status = 2; //2 is "Primed" to be a Pick

					//if coda already finished, store the pick away
					if(coda_status==2){
						picks.add(new Pick(possiblePickTime, len_out));
						picks.lastElement().FirstMotion = FirstMotion;
						picks.lastElement().weight = weight;
						coda_status = 0;
						pick_status = 0;
					}

				}

				//If both coda and pick are done, continue from main loop
				if (pick_status == 0 && coda_status == 0){
					return 0;
				}
			}
			return 1;
		}

		//object variables
		int aav[] = new int[6];
		int len_sec;
		int len_out = 0;
		int len_win = 0;
		int sa = 0;
		int coda_status = 0;
		int pick_status = 0;
		double cocrit = 0.0;
		double crtinc = 0.0;
		double ecrit = 0.0;
		int evlen = 0;
		int isml = 0;
		int k = 0;
		int m = 1;
		int mint = 0;
		int ndrt = 0;
		int next = 0;
		int nzero = 0;
		double rbig = 0.0;
		double rlast = 0.0;
		double rsrdat = 0.0;
		int[] sarray = new int[10];
		double tmax = 0.0;
		int xdot = 0;
		double xfrz = 0.0;
		double[] xpk = new double[3];
		String FirstMotion;
		int weight;
		Vector<Pick> picks = new Vector<Pick>();
		Vector<FailedPick> failedpicks = new Vector<FailedPick>();
		double possiblePickTime = 0.0;
		double rdat = 0.0, rold = 0.0;
		double esta = 0.0, elta = 0.0, eref = 0.0;
		double eabs = 0.0;

		/**
		 * Returns x with the sign of y, treating y=0 as positive, and returns 0 when x is 0.
		 */
		private double Sign(double x, double y){
			if(x == 0.0){
				return 0.0;
			}
			else if(x < 0.0){
				if(y < 0.0){
					return x;
				}
				else{
					return -x;
				}
			}
			else{
				if(y < 0.0){
					return -x;
				}
				else{
					return x;
				}
			}
		}
	}

	class Pick{
		double time;
		double codalen;
		String FirstMotion;
		int weight;
		Pick(double t, int l){
			time = t;
			codalen = l;
		}
	}
	class FailedPick{
		double time;
		String cause;
		FailedPick(double t, String c){
			time = t;
			cause = c;
		}
	}
}
