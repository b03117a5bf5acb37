/*
 * Holds a user's name, permission and rating, read from three space-separated words and written
 * back in the same order by toString.
 */
package net.milerel.common;

public class UserInfo {
	public String id;         // user name
	public int permission;
	public double rating;
	
	public String toString() { return id+" "+permission+" "+rating; }
	
	public void fromReader(SReader r) {
		String s;
		id=r.nextWord();
		if ( id==null ) Misc.err("ClientInfo id missing");
		s=r.nextWord();
		if ( s==null ) Misc.err("ClientInfo permission missing");
		permission=Integer.parseInt(s);
		s=r.nextWord();
		if ( s==null ) Misc.err("ClientInfo rating missing");
		rating=Double.parseDouble(s);
	}
}
