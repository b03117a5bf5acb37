/*
 * Builds JSON text for messages made of phrases, each a format string with up to two key/value
 * arguments. toPhrase creates Phrase objects, the toString overloads gather them into a list, and
 * the list form writes that list as a JSON array. Arg and Phrase are inner classes, so instances
 * need an enclosing I18N_JSON.
 */
package net.milerel.common;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class I18N_JSON {

    public class Arg {
	public String key;
	public String value;

	public Arg(String key, String value) {
	    this.key   = key;
	    this.value = value;
	}
    }

    public class Phrase {
	public String format;
	public List<Arg> args = new ArrayList<Arg>();
    }

    class Message {
	List<Phrase> phrases = new ArrayList<Phrase>();
    }

    Phrase toPhrase(String s) {
	Phrase p = new Phrase();
	p.format = s;
	return p;
    }

    Phrase toPhrase(String s, Arg arg1) {
	Phrase p = new Phrase();
	
	p.format = s;
	p.args.add(arg1);
	return p;
    }

    Phrase toPhrase(String s, Arg arg1, Arg arg2) {
	Phrase p = new Phrase();
	
	p.format = s;
	p.args.add(arg1);
	p.args.add(arg2);
	return p;
    }

    String toString(Phrase phrase1) {
	List<Phrase> phrases = new ArrayList<Phrase>();
	phrases.add(phrase1);
	return toString(phrases);
    }

    String toString(Phrase phrase1, Phrase phrase2) {
	List<Phrase> phrases = new ArrayList<Phrase>();
	phrases.add(phrase1);
	phrases.add(phrase2);
	return toString(phrases);
    }

    ObjectMapper getReadMapper() {
    	ObjectMapper mapper = new ObjectMapper();
	mapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
	// toString writes with this mapper, so its output has unquoted field names, for example
	// [{format:"x",args:[]}].
	mapper.configure(JsonGenerator.Feature.QUOTE_FIELD_NAMES, false);
	mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES,true);
	return mapper;
    }

    String toString(List<Phrase> phrases) {
	ObjectMapper mapper = getReadMapper();
	mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
	ObjectWriter writer = mapper.writer();
	StringWriter sw = new StringWriter();

	try {
	    writer.writeValue(sw, phrases);
	} catch (Throwable t) {
	    // On failure the partial, possibly empty, text is returned.
	    Misc.err("I18N_JSON: caught exception "+ t);
	}
	return sw.toString();
    }


}
