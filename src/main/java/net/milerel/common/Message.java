/*
 * Package-private holder for an ordered list of phrases, starting empty.
 */
package net.milerel.common;

import java.util.ArrayList;
import java.util.List;

class Message {
    List<Phrase> phrases = new ArrayList<Phrase>();
}
