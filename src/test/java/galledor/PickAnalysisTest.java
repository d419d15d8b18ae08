/*
 * Tests PickAnalysis on synthetic traces at 100 samples per second. Helpers build a 5 Hz burst
 * starting at sample 1000 (10 s) and seeded Gaussian noise. The tests check pick times, codas,
 * first-motion letters and the cause codes of rejected triggers.
 */
package galledor;

import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

// Traces at 100 samples per second, with the default picking parameters.
public class PickAnalysisTest {
	//method
	private PickAnalysis pick(double[] samp){
		return new PickAnalysis(new Channel(new Trace(samp, 0, 100)));
	}
	// A 5 Hz burst of amplitude amp from sample 1000, decaying with time constant tau
	// seconds, or of constant amplitude for tau seconds where tau is negative.
	private double[] burst(double[] samp, double amp, double tau){
		for(int i = 1000; i<samp.length; i++){
			// t is seconds since sample 1000, so that sample is sin(0) = 0. The first nonzero
			// value is at sample 1001, matching the 10.01 s the tests expect.
			double t = (i - 1000) / 100.0;
			// With tau = -10, env is 1 while t is below 10 s and 0 after, giving a 10 s constant
			// burst.
			double env = tau > 0 ? Math.exp(-t / tau) : (t < -tau ? 1 : 0);
			// Rounding keeps every sample a whole number.
			samp[i] += Math.round(amp * env * Math.sin(2 * Math.PI * 5 * t));
		}
		return samp;
	}
	private double[] noise(int n, double sigma){
		// The fixed seed 1 makes the noise, and so the picking result, the same on every run.
		Random r = new Random(1);
		double[] samp = new double[n];
		for(int i = 0; i<n; i++){
			samp[i] = Math.round(sigma * r.nextGaussian());
		}
		return samp;
	}

	@Test
	public void eventGivesPickWithCodaAndFirstMotion(){
		// Opposite-sign bursts check that the first motion starts with U for a positive onset and
		// D for a negative one.
		PickAnalysis up = pick(burst(new double[6000], 5000, 4));
		PickAnalysis down = pick(burst(new double[6000], -5000, 4));
		assertArrayEquals(new double[] {10.01}, up.getPickTimes(), 1e-9);
		assertTrue(up.getPickCodas()[0] > 0);
		assertTrue(up.getFstMotions()[0].startsWith("U"));
		assertTrue(down.getFstMotions()[0].startsWith("D"));
		assertNull(up.getFailedPickTimes());
	}
	@Test
	public void flatTraceStoresNothing(){
		PickAnalysis pa = pick(new double[3000]);
		assertNull(pa.getPickTimes());
		assertNull(pa.getPickCodas());
		assertNull(pa.getFstMotions());
		assertNull(pa.getFailedPickTimes());
		assertNull(pa.getFailedPickCause());
	}
	@Test
	public void rejectedTriggersGiveTheirCause(){
		double[] spike = new double[3000];
		spike[1000] = 300;
		double[] step = new double[3000];
		for(int i = 1000; i<step.length; i++){
			step[i] = 100000;
		}
		PickAnalysis pa = pick(spike);
		assertNull(pa.getPickTimes());
		assertArrayEquals(new double[] {10.0}, pa.getFailedPickTimes(), 1e-9);
		assertArrayEquals(new String[] {"1"}, pa.getFailedPickCause());
		assertArrayEquals(new String[] {"2"}, pick(step).getFailedPickCause());
		pa = pick(noise(3000, 50));
		assertNull(pa.getPickTimes());
		// Every trigger from pure noise must carry cause 3, however many there are.
		for(String cause : pa.getFailedPickCause()){
			assertEquals("3", cause);
		}
	}
	@Test
	public void codaWindowsAreOneSecondThenTwo(){
		// A 10 s burst: windows end 1, 3, .., 11 s after the trigger; the window ending at
		// 13 s is quiet, so the coda is 13 s.
		assertArrayEquals(new double[] {13}, pick(burst(new double[4000], 1000, -10)).getPickCodas(), 0);
	}
	@Test
	public void codaOverHighBackgroundIsNegative(){
		// Noise of sigma 200 keeps eabs near 160, above AltCoda * CodaTerm, at the trigger.
		PickAnalysis pa = pick(burst(noise(6000, 200), 20000, 4));
		assertArrayEquals(new double[] {10.01}, pa.getPickTimes(), 1e-9);
		assertTrue(pa.getPickCodas()[0] < 0);
	}
}
