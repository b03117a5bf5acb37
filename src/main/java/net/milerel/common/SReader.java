package net.milerel.common;

import java.io.IOException;
import java.io.StringReader;

/* simple reader that can read integers and words: 
   can read words with and without # comments
*/
public class SReader extends StringReader {
    /**
     * Words are separated only by ' ' and '\n'; tabs and '\r' become part of a word.
     */
    static final boolean DBG=false;
    static final char commentChar='#';

    public SReader(String s) {
	super(s);
	// Lines are counted from 1.
	line=1;
    }

    public int nextInt() { 
	return Integer.parseInt(nextWord());
    }

    public int nextInt(boolean skipComments) {
	return Integer.parseInt(nextWord(skipComments)); 
    }


    public String nextWord()  {
	// default is not to skip comments
	return nextWord(false);
    }

    /**
     * A pushed-back word is returned as is, without advancing the line count.
     */
    public String nextWord(boolean skipComment)  {
	// prev is set by pushBack()
	if (prev != null) {
	    String p = prev;
	    prev=null;
	    return p;
	}

	boolean inComment=false;
	
	try {
	    // skip white space and comment
	    int c;
	    do {
		c = read();
		if (c == commentChar) {
		    inComment = true;
		}
		if (c=='\n') {
		    line++;
		    inComment = false;
		}
	    } while (c==' ' || c=='\n' || (skipComment && inComment && c>=0));
	    // Returns null at end of input, so nextInt then throws NumberFormatException.
	    if (c<0) return null;

	    StringBuffer sb = new StringBuffer();
	    while(c>=0 && c != ' ' && c != '\n' && 
		  ! (skipComment && c == commentChar)) { 
		sb.append((char)c); 
		c=read(); 
	    }
	    // Consumes the rest of the comment line so its newline is counted below.
	    if (skipComment && c == commentChar) {
		do {
		    c=read();
		}  while(c!='\n' && c >= 0);
	    }

	    // The newline that ended the word has been consumed and must be counted here.
	    if (c=='\n') line++;
	    return sb.toString();
	} catch(IOException e) {
	    return null;
	}
    }
 
    public int getLine() {
	return line;
    }

    public void pushBack(String s) {
	prev = s;
    }

    // read rest of input up to invalid character -1
    public String rest() {
	StringBuffer sb = new StringBuffer();
	try {
	    while (true) {
		int c = read();
		if (c < 0)
		    break;
		else
		    sb.append((char)c);
	    }
	} catch(IOException e) {
	    return null;
	}
	return sb.toString();
    }

    String prev=null; 
    int line=0;
}
