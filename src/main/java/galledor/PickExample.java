/*
 * Reads whitespace-separated samples from the file named by the first argument and builds a Trace
 * starting at time 0, at the rate given by the second argument. It wraps that Trace in a Channel,
 * runs PickAnalysis, then prints each accepted pick and each failed trigger.
 */
package galledor;

import java.nio.file.Files;
import java.nio.file.Path;

// Example: java -cp target/classes galledor.PickExample FILE RATE
// Picks a text file of samples, separated by white space, at RATE samples per second.
public class PickExample {
	//method
	public static void main(String[] args) throws Exception {
		// Trimming first stops leading whitespace from giving an empty first word, which
		// parseDouble would reject.
		String[] words = Files.readString(Path.of(args[0])).trim().split("\\s+");
		double[] samples = new double[words.length];
		for(int i = 0; i<samples.length; i++){
			samples[i] = Double.parseDouble(words[i]);
		}
		PickAnalysis pa = new PickAnalysis(new Channel(new Trace(samples, 0, Double.parseDouble(args[1]))));

		double[] times = pa.getPickTimes();
		// Null means no picks; codas and motions are read with the same index as times.
		if(times == null){
			System.out.println("no picks");
		}else{
			double[] codas = pa.getPickCodas();
			String[] motions = pa.getFstMotions();
			for(int i = 0; i<times.length; i++){
				System.out.println("pick " + times[i] + " coda " + codas[i] + " " + motions[i]);
			}
		}
		double[] failed = pa.getFailedPickTimes();
		if(failed == null){
			System.out.println("no failed picks");
		}else{
			String[] causes = pa.getFailedPickCause();
			for(int i = 0; i<failed.length; i++){
				System.out.println("failed " + failed[i] + " cause " + causes[i]);
			}
		}
	}
}
