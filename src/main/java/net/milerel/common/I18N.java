/*
 * Translates text keys into per-language strings and formats them with MessageFormat. load parses
 * a flat JSON object from a stream into a map stored under a language code, and tr looks up that
 * map for any language other than "en", falling back to the key text itself. Results for keys that
 * a loaded map lacks are wrapped in "??" markers. jsonTr and toString write a format plus numbered
 * arguments as JSON, and fromJson reads such text back.
 */
package net.milerel.common;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class I18N {
    /**
     * Marker for untranslated text: a map entry whose value equals it counts as missing, and
     * missing results are wrapped in it on both sides.
     */
    static final String NOT_SET = "??";

    /**
     * Language code to key/translation map, filled by load; loading the same code again replaces
     * the earlier map.
     */
    Map<String,HashMap<String,String>> maps = new HashMap<String,HashMap<String,String>>();

    /**
     * Return the language variant of text
     *
     * @param text "key" -> can be English string
     * @param lang language code
     * @param args format arguments
     * @return the translated language variant or English
     */
    public String tr(String text, String lang, Object... args) {
	assert(lang != null && text != null);

	// Example: tr("Hello {0}", "de", "Bob") with a German map lacking that key gives "??Hello
	// Bob??"; with no German map loaded at all, unknown stays false and the result is plain "Hello
	// Bob".
	boolean unknown = false;
	if (!lang.equals("en")) {
	    HashMap<String, String> map = maps.get(lang);
	    if (map != null) {
		String val = map.get(text);
		if (val == null) {
		    // Not in map. 
		    unknown = true;
		} else {
		    if (val.equals(NOT_SET)) {
			unknown = true;
		    } else {
			text = val;
		    }
		}
	    }
	}
	
	// When no translation applies, the key itself is the pattern, so keys must be valid
	// MessageFormat patterns; a single quote starts a quoted section.
	String res = MessageFormat.format(text, args);

	if (unknown) {
	    res = NOT_SET + res + NOT_SET;
	}
	return res;
    }

    /**
     * Load texts for language 'language'
     *
     * @param is inputstream
     * @return null if no error, otherwise an error message
     */

    public String load(InputStream is, String language) {
	assert(language.length() == 2);

	try {
	    ObjectMapper mapper = new ObjectMapper();
	    mapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);

	    // Comments are allowed in the file; on any failure put is skipped, so an earlier map for
	    // the language stays in place.
	    HashMap<String,String> map = (HashMap<String,String>)
		mapper.readValue(is, new TypeReference<Map<String, String>>(){});

	    maps.put(language, map);

	} catch (JsonGenerationException e) {
	    e.printStackTrace();
	    return "I18N generation error reading lang= " + language;
	} catch (JsonMappingException e) {
	    e.printStackTrace();
	    return "I18N mapping error reading lang= " + language;
	} catch (IOException e) {
	    e.printStackTrace(); 
	    return "I18N io error reading lang= " + language;
	}
	return null;
    }


    /**
     * Prints every loaded language and its pairs to standard output, in hash-map order.
     */
    public void write() {
	for (String lang : maps.keySet()) {
	    System.out.println("language " + lang);
	    HashMap<String, String> map = maps.get(lang);
	    for (String key : map.keySet()) {
		System.out.println(key + " : " + map.get(key));
	    }
	    System.out.println("");
	}
    }


    static class Phrase {
	public String format;
	/**
	 * TreeMap keeps argument keys sorted, so serialized argument order follows key order.
	 */
	public Map<String,String> argMap = new TreeMap<String,String>();
    }


    public String jsonTr(String format) {
	Phrase p = new Phrase();
	p.format = format;
	return toString(p);
    }

    public String jsonTr(String format, String val) {
	Phrase p = new Phrase();
	p.format = format;
	// The single argument goes under "0", matching the {0} placeholder.
	p.argMap.put("0", val);
	return toString(p);
    }

    String toString(Phrase phrase) {
	ObjectMapper mapper = new ObjectMapper();
	mapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
	mapper.configure(JsonGenerator.Feature.QUOTE_FIELD_NAMES, true);
	mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES,true);
	// A null format is left out of the output.
	mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
	ObjectWriter writer = mapper.writer();
	StringWriter sw = new StringWriter();

	try {
	    writer.writeValue(sw, phrase);
	} catch (Throwable t) {
	    // On failure the error is reported and whatever was written so far, possibly an empty
	    // string, is returned.
	    Misc.err("I18N: caught exception "+ t);
	}
	return sw.toString();
    }

    /**
     * Accepts unquoted field names such as those toString can read back; returns null on any
     * failure.
     */
    Phrase fromJson(String json) {
	ObjectMapper mapper = new ObjectMapper();
	mapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
	mapper.configure(JsonGenerator.Feature.QUOTE_FIELD_NAMES, false);
	mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES,true);
	try {
	    return mapper.readValue(json, new TypeReference<Phrase>(){});
	} catch (Throwable e) {
	    e.printStackTrace();
	    return null;
	}
    }

    /**
     * Loads i18n-en.json from the working directory and prints its contents.
     */
    public static void main(String[] args) {
	I18N i18n = new I18N();

	try {
	    InputStream is;
	    is = new FileInputStream("i18n-en.json");

	    i18n.load(is, "en");
	    i18n.write();
	    is.close();
	} catch (Throwable e) {
	    e.printStackTrace();
	}

    }
}
