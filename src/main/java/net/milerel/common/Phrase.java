/*
 * A translatable message held as a format text plus arguments keyed by position and carried as
 * JSON. toJson writes format and argMap while leaving out argArray and null fields; fromJson reads
 * them back and rebuilds argArray so that argArray[i] holds the value stored under key "i". Mapper
 * failures are logged or printed instead of thrown.
 */
package net.milerel.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.StringWriter;
import java.util.Map;
import java.util.TreeMap;

public class Phrase {

    public String format;
    /**
     * TreeMap keeps keys in string order, so "10" sorts before "2"; fromJson places values by the
     * parsed number, not by this order.
     */
    public Map<String, String> argMap = new TreeMap<>();

    @JsonIgnore
    public Object[] argArray;

    public Phrase() {
    }


    public String toJson() {

        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
        mapper.configure(JsonGenerator.Feature.QUOTE_FIELD_NAMES, true);
        mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        ObjectWriter ow = mapper.writer();
        StringWriter sw = new StringWriter();
        try {
            ow.writeValue(sw, this);
        } catch (Throwable t) {
            // On failure the error is logged and whatever was written so far, possibly an empty
            // string, is returned.
            Misc.err("I18N: caught exception " + t);
        }

        return sw.toString();
    }

    public void fromJson(String json) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
        mapper.configure(JsonGenerator.Feature.QUOTE_FIELD_NAMES, false);
        mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);

        Phrase x = null;
        try {
            x = mapper.readValue(json, new TypeReference<Phrase>() {
            });
        } catch (Throwable e) {
            // A parse failure leaves this Phrase unchanged.
            e.printStackTrace();
            return;
        }

        this.format = x.format;
        this.argMap = x.argMap;
        // Keys must be exactly 0 to size-1: with keys "0" and "2" the array has length 2, and
        // index 2 throws ArrayIndexOutOfBoundsException.
        this.argArray = new String[argMap.size()];

        for (Map.Entry<String, String> entry : argMap.entrySet()) {
            String k = entry.getKey();
            int kInd = 0;
            try {
                kInd = Integer.parseInt(k);
            } catch (Throwable t) {
                // A non-numeric key is logged and its value lands in slot 0.
                Misc.err("key not a number k: " + k);
            }

            // Keys such as "1" and "01" parse to the same slot; TreeMap visits "01" first, so
            // after the duplicate is logged the value of "1" wins.
            if (argArray[kInd] != null) {
                Misc.err("double key " + k);
            }

            argArray[kInd] = entry.getValue();
        }
    }

}
