/*
 * Rate-limits yell messages per sender over a sliding one-minute window. canSend prunes the
 * sender's timestamps older than the window and allows sending while fewer than 20 remain;
 * registerSend records a new timestamp. The state is a static map shared by every caller. canSend
 * must run for a sender before registerSend, because only getOccurences creates the sender's list.
 */
package net.milerel.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class YellTrafficController {
	
	private static final long TIME_WINDOW = 60 * 1000;
	private static final int MAX_MESSAGES_IN_WINDOW = 20;

	private static Map<String, List<Occurence>> traffic = new HashMap<String, List<Occurence>>();
	
	public static boolean canSend(String sender) {
		List<Occurence> occurences = getOccurences(sender);
		removeOutdatedOccurences(occurences);
		return occurences.size() < MAX_MESSAGES_IN_WINDOW;
	}

	private static List<Occurence> getOccurences(String sender) {
		List<Occurence> occurences = traffic.get(sender);
		if (occurences == null) {
			occurences = new ArrayList<Occurence>();
			traffic.put(sender, occurences);
		}
		return occurences;
	}

	private static void removeOutdatedOccurences(List<Occurence> occurences) {
		for (Iterator<Occurence> i = occurences.iterator(); i.hasNext(); ) {
			Occurence o = i.next();
			// The cutoff is now minus 60 s. At 100000 ms, an entry from 39999 ms is removed and
			// one from 40000 ms is kept.
			if (o.occuredBefore(System.currentTimeMillis() - TIME_WINDOW))
				i.remove();
		}
	}

	public static void registerSend(String sender) {
		List<Occurence> occurences = traffic.get(sender);
		occurences.add(new Occurence());
		
	}
	
	private static class Occurence {
		private final long time;

		Occurence() {
			this.time = System.currentTimeMillis();
		}

		boolean occuredBefore(long time) {
			return this.time < time;
		}

	}
}
