/*
 * Recognizes an other-fields entry whose handler is phone and fills a TelephoneField with its
 * number. canParse first checks the handler type, then the HandlerFieldParser checks, then runs
 * regexes that need a non-empty number in either a param element or a number element inside
 * params. registerFields adds SAX end-text listeners for both places on top of the base listeners.
 * Both listeners write field.number, so if both appear, the element that ends last sets the
 * number.
 */
package com.lanmetra.thechurchapp.dataObjects;

import android.sax.Element;
import android.sax.EndTextElementListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class will parse an OtherFields tag containing a phone handler and set the
 * appropriate properties in the TelephoneField object.
 *
 * The number may be given either in a param tag or in a number tag
 * within a params tag.
 */
public class TelephoneFieldParser extends HandlerFieldParser<TelephoneField> {

    //region Constants

    private static final String TAG = "TelephoneFieldParser";

    private static final String TELEPHONE = "phone";

    private static final String PARAMS = "params";
    private static final String PARAM = "param";
    private static final String NUMBER = "number";

    //endregion

    //region Field

    private EndTextElementListener getNumberListener(final TelephoneField field) {
        return new EndTextElementListener() {
            @Override
            public void end(String number) {
                field.number = number;
            }
        };
    }

    private EndTextElementListener getParamListener(final TelephoneField field) {
        return new EndTextElementListener() {
            @Override
            public void end(String number) {
                field.number = number;
            }
        };
    }

    @Override
    protected void parseXml(String xml) {
        super.parseXml(xml);
    }

    @Override
    protected void registerFields() {
        super.registerFields();

        // A number element counts only inside params under root; a number element anywhere else is
        // ignored.
        Element params = root.getChild(PARAMS);
        registerEndTextElementListener(params, NUMBER, getNumberListener(field));

        registerEndTextElementListener(PARAM, getParamListener(field));
    }

    //endregion

    //region Methods

    @Override
    public Boolean canParse(String contents) {
        // Non-phone handlers are rejected here, before the base check and the regexes run.
        if (!isHandler(contents, TELEPHONE)) {
            return Boolean.FALSE;
        }
        boolean baseFieldFound = super.canParse(contents);
        boolean paramFound = numberInParam(contents);
        boolean paramsFound = numberInParams(contents);

        // For example, <param>555</param> passes, but <params><number></number></params> fails,
        // because .+ needs at least one character between the tags.
        return baseFieldFound && (paramFound||paramsFound);
    }

    private boolean numberInParam(String contents) {
        // The pattern is case-insensitive and has no DOTALL, so the tags and the number must sit
        // on one line. <params> does not match, because > must follow param directly.
        String pattern = String.format("<%s>.+</%s>", PARAM, PARAM);
        Pattern regex = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = regex.matcher(contents);

        return matcher.find();
    }

    private boolean numberInParams(String contents) {
        // This needs <params> before a <number> with non-empty text, then </number> and later
        // </params>, with anything allowed in between.
        String pattern = String.format("<%s>.*<%s>.+</%s>.*</%s>", PARAMS, NUMBER, NUMBER, PARAMS);
        Pattern regex = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = regex.matcher(contents);

        return matcher.find();
    }

    @Override
    protected TelephoneField createField() {
        return new TelephoneField();
    }

    @Override
    public String getIdentity() {
        return TAG;
    }

    //endregion
}
