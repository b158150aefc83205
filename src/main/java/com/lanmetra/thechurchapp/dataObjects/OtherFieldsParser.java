package com.lanmetra.thechurchapp.dataObjects;

import android.util.Log;

import com.lanmetra.util.StringUtils;
import com.lanmetra.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OtherFieldsParser {
    //region Constants

    private static final String TAG = "OtherFieldsParser";

    private static final String OTHER_FIELDS = "otherfields";
    private static final String FIELD = "field";

    //endregion

    //region Variables

    /**
     * The list of FieldParsers this class will use
     * to parse the data.
     *
     * IMPORTANT!!!
     * The HandlerFieldParser is a superset of the TelephoneFieldParser and
     * the EmailFieldParser so it must be checked after them.
     */
    private List<FieldParser> parsers = new ArrayList<>();

    //endregion

    //region Constructor

    public OtherFieldsParser() {
        // parseField uses the first parser whose canParse accepts the contents, so the plain
        // FieldParser goes last as the fallback.
        parsers.add(new EmailFieldParser());
        parsers.add(new TelephoneFieldParser());
        parsers.add(new HandlerFieldParser());
        parsers.add(new FieldParser());
    }

    //endregion

    //region Static Methods

    public static List<Field> getOtherFields(String xml) {
        // Remove any whitespace, blank lines and line breaks between tags.
        xml = xml.replaceAll(">\\s*<", "><");
        List<Field> fields = new OtherFieldsParser().parse(xml);

        return fields;
    }

    //endregion

    //region Methods

    private Field parseField(String contents) {
        Field field;

        for (int i = 0; i < parsers.size(); i++) {
            FieldParser parser = parsers.get(i);
            if (parser.canParse(contents)) {
                field = parser.parse(contents);
                return field;
            }
        }

        // No parser accepted the contents. The parse method drops these entries.
        return null;
    }

    public String getIdentity() {
        return TAG;
    }

    public List<Field> parse(String xml) {
        List<Field> fields = new ArrayList<>();

        Document document;
        try {
            document = XmlUtil.parseDocument(xml);
        } catch(Exception e) {
            Log.e(TAG, e.toString());

            // Malformed XML gives an empty list rather than an exception.
            return fields;
        }

        NodeList sections = document.getElementsByTagName(OTHER_FIELDS);
        if (sections.getLength() == 0) {
            // Input without an otherfields element gives an empty list.
            return fields;
        }
        // Only the first otherfields element is read. getElementsByTagName also finds field
        // elements nested at any depth inside it.
        NodeList nodes = ((Element) sections.item(0)).getElementsByTagName(FIELD);
        for (int i = 0; i < nodes.getLength(); i++) {
            String contents = XmlUtil.nodeToString(nodes.item(i));
            contents = StringUtils.trimText(contents, false);
            Field field = parseField(contents);

            if (field != null) {
                fields.add(field);
            }
        }

        return fields;
    }

    //endregion
}
