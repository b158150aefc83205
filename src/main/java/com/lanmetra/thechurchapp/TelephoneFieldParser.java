/*
 * Decides whether handler XML describes a phone handler with a digits-only number, then fills a
 * TelephoneField from it. canParse needs the phone handler name, the parent's own check and a
 * number in one of two shapes: a lone param element, or a number element inside params. Both
 * shapes are tested with regular expressions over the raw text. During parsing, the registered
 * listeners copy whichever number element they meet into field.number.
 */
package com.lanmetra.thechurchapp;

import android.sax.Element;
import android.sax.EndTextElementListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TelephoneFieldParser extends HandlerFieldParser<TelephoneField> {
    
    private static final String TAG = "TelephoneFieldParser";
    private static final String TELEPHONE = "phone";
    private static final String PARAMS = "params";
    private static final String PARAM = "param";
    private static final String NUMBER = "number";
    
    @Override
    public String getIdentity() {
        return TAG;
    }
    
    @Override
    protected void parseXml(String xml) {
        super.parseXml(xml);
    }
    
    @Override
    public Boolean canParse(String xml) {
        // only "phone" handlers that carry a numeric number param qualify
        Boolean canParse = false;
        if(!isHandler(xml, TELEPHONE))
            return false;
        Boolean matchesHandler = super.canParse(xml);
        Boolean hasNumberInParam = numberInParam(xml);
        Boolean hasNumberInParams = numberInParams(xml);
        // The parent's handler check and at least one of the two number shapes are both required.
        canParse = matchesHandler && (hasNumberInParam || hasNumberInParams);
        
        return canParse;
    }
    
    protected TelephoneField createField() {
        return new TelephoneField();
    }
    
    protected void registerFields() {
        super.registerFields();
        
        // params
        Element params = root.getChild(PARAMS);
        // Both listeners write field.number, so when params/number and a lone param are both
        // present, whichever closes later wins.
        registerEndTextElementListener(params, NUMBER, getNumberListener(field));
        
        // single param
        registerEndTextElementListener(PARAM, getParamListener(field));
    }
    
    private boolean numberInParam(String xml) {
        // [0-9]* also accepts an empty param, so <param></param> passes, while <param>12
        // 34</param> fails because of the space.
        String numberPattern = "<%s>[0-9]*</%s>";
        String regExp = String.format(numberPattern, PARAM, PARAM);
        Pattern pattern = Pattern.compile(regExp, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(xml);
        return matcher.find();
    }
    
    private boolean numberInParams(String xml) {
        // Without DOTALL, the .* parts do not cross line breaks, so params, number and both
        // closing tags must sit on one line to match.
        String numberPattern = "<%s>.*<%s>[0-9]*</%s>.*</%s>";
        String regExp = String.format(numberPattern, PARAMS, NUMBER, NUMBER, PARAMS);
        Pattern pattern = Pattern.compile(regExp, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(xml);
        return matcher.find();
    }
  
    private EndTextElementListener getParamListener(final TelephoneField field) {
        return new EndTextElementListener() {
            @Override
            public void end(String body) {
                field.number = body;
            }
        };
    }
    
    private EndTextElementListener getNumberListener(final TelephoneField field) {
        return new EndTextElementListener() {
            @Override
            public void end(String body) {
                field.number = body;
            }
        };
    }
}
