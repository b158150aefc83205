/*
 * Turns a table XML string into a Table. It first lowercases the tags, then registers android.sax
 * listeners for the header, the two featured items and each row, and finally runs Xml.parse. Row
 * listeners write into one scratch TableRow and two scratch NavigationHandlers. When a row element
 * closes, its end listener copies them into a list and resets them, so each row starts from a
 * clean state. The collected list is attached to the Table only when the table element closes. Any
 * parse error is logged and rethrown unchecked.
 */
package com.lanmetra.thechurchapp;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import com.lanmetra.util.ParseUtil;
import com.lanmetra.util.XmlUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TableParser {

    private static final String DATA                = "data";
    private static final String HEADER              = "header";
    private static final String IMAGE               = "image";
    private static final String BANNER              = "banner";
    private static final String TABLE               = "table";
    private static final String TITLE               = "title";
    private static final String SUBTITLE            = "subtitle";
    private static final String HANDLER             = "handler";
    private static final String LINK                = "link";
    private static final String FIRST_FEATURED      = "firstfeatured";
    private static final String SECOND_FEATURED     = "secondfeatured";
    private static final String ROW                 = "row";
    private static final String NAME                = "name";
    private static final String NAME_PRIORITY       = "nameandroid";
    private static final String ALTERNATIVE         = "alternative";
    private static final String POSITION            = "position";
    private static final String DATE                = "date";
    private static final String ICON                = "icon";
    private static final String HANDLER_PRIORITY    = "handlerandroid";
    private static final String LINK_PRIORITY       = "linkandroid";
    private static final String SHORT_URL           = "short_url";
    private static final String TABLE_TITLE         = "tabletitle";
    private static final String TAG                 = "TableParser";
    /**
     * Namespace URI that tells the extra-high-DPI image elements apart from the plain image
     * elements in the banner and featured blocks.
     */
    static final String DOUBLE_NAMESPACE            = "http://dashboard.thechurchapp.org/platform/feeds/schemas/double/";
    
    public String getIdentity() {
        return TAG;
    }
    
    public Table parse(String xml) {
        
        // Every element name registered below is a lowercase constant, so tags are lowercased
        // before parsing; a tag written as TITLE or Title would otherwise match no listener.
        xml = XmlUtil.getXmlWithLowercaseTags(xml);
        
        // Logs the whole lowercased document at debug level, which can be long for big tables.
        Log.d(TAG, "XML With Lowercase Tags: " + xml);
        
        // The listeners below capture these final locals. currentRow, currentHandler and
        // priorityHandler are single scratch objects shared by every row: they are filled while a
        // row element is open and snapshotted when it closes.
        final Table tableData = new Table();
        final TableRow currentRow = new TableRow();
        final NavigationHandler currentHandler = new NavigationHandler();
        final NavigationHandler priorityHandler = new NavigationHandler();
        final List<TableRow> tableRows = new ArrayList<TableRow>();
        
        RootElement root = new RootElement(DATA);
        Element header = root.getChild(HEADER);
        // requireChild makes a document without a table element fail inside Xml.parse, which lands
        // in the catch below as a RuntimeException; the header, by contrast, is optional.
        Element body = root.requireChild(TABLE);
        // Rows are recognised only as direct children of table.
        Element row = body.getChild(ROW);
        
        // header
        header.getChild(TITLE).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                tableData.headerTitle = body;
            }              
        });
        
        header.getChild(TABLE_TITLE).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                tableData.tableTitle = body;
            }
        });
        
        header.getChild(BANNER).getChild(IMAGE).setEndTextElementListener(new EndTextElementListener(){

            @Override
            public void end(String body) {
                // The plain image element fills the medium-DPI URL, and the namespaced image in
                // the next listener fills the extra-high-DPI URL on the same bannerImage object,
                // so both can be set.
                tableData.bannerImage.setMediumDPIUrl(ParseUtil.optionalUrl(TAG, body));
            }
        });
        
        header.getChild(BANNER).getChild(DOUBLE_NAMESPACE, IMAGE).setEndTextElementListener(new EndTextElementListener(){

            @Override
            public void end(String body) {
                tableData.bannerImage.setExtraHighDPIUrl(ParseUtil.optionalUrl(TAG, body));
            }
        });
        
        // first featured
        header.getChild(FIRST_FEATURED).getChild(HANDLER).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                // Handler and link may arrive in either order. Whichever closes first creates
                // firstFeaturedHandler, and the other then updates it; here that means resolving
                // the type on the existing object, so a link already stored is kept.
                if(tableData.firstFeaturedHandler == null)
                    tableData.firstFeaturedHandler = new NavigationHandler(body);
                else
                    tableData.firstFeaturedHandler.resolveType(body);
            }
        });
        
        header.getChild(FIRST_FEATURED).getChild(LINK).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                // If link closes before handler, an empty NavigationHandler is created to hold the
                // URI, and the handler listener later resolves its type on that same object.
                if(tableData.firstFeaturedHandler == null)
                    tableData.firstFeaturedHandler = new NavigationHandler();
                tableData.firstFeaturedHandler.setFeedUri(body);
            }
        });
        
        // image
        header.getChild(FIRST_FEATURED).getChild(IMAGE).setEndTextElementListener(new EndTextElementListener(){

            @Override
            public void end(String body) {
                tableData.firstFeaturedImage.setMediumDPIUrl(ParseUtil.optionalUrl(TAG, body));
            }
        });
        
        header.getChild(FIRST_FEATURED).getChild(DOUBLE_NAMESPACE, IMAGE).setEndTextElementListener(new EndTextElementListener(){

            @Override
            public void end(String body) {
                tableData.firstFeaturedImage.setExtraHighDPIUrl(ParseUtil.optionalUrl(TAG, body));
            }
        });
        
        // feature title
        header.getChild(FIRST_FEATURED).getChild(TITLE).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                 tableData.firstFeaturedTitle = body;
            }
        });
        
        // feature subtitle
        header.getChild(FIRST_FEATURED).getChild(SUBTITLE).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                 tableData.firstFeaturedSubtitle = body;
            }
        });
        
        // second featured
        header.getChild(SECOND_FEATURED).getChild(HANDLER).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                // Same either-order handling as the first featured handler: create on first sight,
                // otherwise update in place.
                if(tableData.secondFeaturedHandler == null)
                    tableData.secondFeaturedHandler = new NavigationHandler(body);
                else
                    tableData.secondFeaturedHandler.resolveType(body);
            }
        });
        
        header.getChild(SECOND_FEATURED).getChild(LINK).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                if(tableData.secondFeaturedHandler == null)
                    tableData.secondFeaturedHandler = new NavigationHandler();
                tableData.secondFeaturedHandler.setFeedUri(body);
            }
        });
        
        // second featured image
        header.getChild(SECOND_FEATURED).getChild(IMAGE).setEndTextElementListener(new EndTextElementListener(){

            @Override
            public void end(String body) {
                 tableData.secondFeaturedImage.setMediumDPIUrl(ParseUtil.optionalUrl(TAG, body));
            }
        });
        
        header.getChild(SECOND_FEATURED).getChild(DOUBLE_NAMESPACE, IMAGE).setEndTextElementListener(new EndTextElementListener(){

            @Override
            public void end(String body) {
                tableData.secondFeaturedImage.setExtraHighDPIUrl(ParseUtil.optionalUrl(TAG, body));
            }
        });
        
        // second featured title
        header.getChild(SECOND_FEATURED).getChild(TITLE).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                 tableData.secondFeaturedTitle = body;
            }
        });
        
        // second featured subtitle
        header.getChild(SECOND_FEATURED).getChild(SUBTITLE).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                 tableData.secondFeaturedSubtitle = body;
            }
        });
        
        // row contents
        row.getChild(NAME).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                // An empty name element is skipped, so the row keeps the name it had from
                // construction or from the last reuse.
                if (body != null && !body.equals("")) {
                    String name = ParseUtil.requiredString(TAG, body);
                    currentRow.setName(name);
                }
            }
        });
        
        // priority name
        row.getChild(NAME_PRIORITY).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                currentRow.setPriorityName(ParseUtil.optionalString(TAG, body));
            }
        });
        
        row.getChild(ALTERNATIVE).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                currentRow.setAlternative(ParseUtil.optionalString(TAG, body));
            }
        });

        row.getChild(POSITION).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                // Position is kept as raw text; TableRow.intPosition converts it when rows are
                // compared.
                currentRow.setPosition(body);
            }
        });

        row.getChild(DATE).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                Date date = ParseUtil.optionalDate(TAG, body);
                currentRow.setDate(date);
            }
        });

        // thumbnail
        row.getChild(ICON).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                URL icon = ParseUtil.optionalUrl(TAG, body);
                currentRow.setThumbnailUrl(icon);
            }
        });
        
        // navigation handlers
        row.getChild(HANDLER).setEndTextElementListener(new EndTextElementListener(){
            
            @Override
            public void end(String body) {
                // Handler text only resolves the type on the shared scratch handler; the URIs come
                // from the link and linkandroid elements.
                currentHandler.resolveType(body);
            }
        });
        
        // priority handler
        row.getChild(HANDLER_PRIORITY).setEndTextElementListener(new EndTextElementListener(){
            
            @Override
            public void end(String body) {
                priorityHandler.resolveType(body);
            }
        });
        
        // feed uris
        row.getChild(LINK).setEndTextElementListener(new EndTextElementListener(){

            @Override
            public void end(String body) {
                // The plain link goes to both handlers, so a row that has handlerandroid but no
                // linkandroid still gives its priority handler a feed URI.
                currentHandler.setFeedUri(body);
                priorityHandler.setFeedUri(body);
            }
        });
        
        // priority link
        row.getChild(LINK_PRIORITY).setEndTextElementListener(new EndTextElementListener(){

            @Override
            public void end(String body) {
                // linkandroid also goes to both handlers, stored as a priority URI separate from
                // the plain one.
                currentHandler.setPriorityFeedUri(body);
                priorityHandler.setPriorityFeedUri(body);
            }
        });
        
        row.getChild(SHORT_URL).setEndTextElementListener(new EndTextElementListener(){

            @Override
            public void end(String body) {
                // short_url is kept on the regular handler only.
                currentHandler.setShortUrl(body);
            }
        });
        
        // end row element
        row.setEndElementListener(new EndElementListener() {
            
            @Override
            public void end() {
                // A handler is attached only when isDefined accepts it. Otherwise the row field
                // stays null from the last reuse, and TableRow.getHandler falls back to whichever
                // handler is set.
                if(currentHandler.isDefined())
                    currentRow.handler = currentHandler.copy();
                if(priorityHandler.isDefined())
                    currentRow.priorityHandler = priorityHandler.copy();
                // The copies are taken before reuse because the scratch objects are cleared and
                // refilled for the next row; adding currentRow itself would make every list entry
                // the same object. TableRow.copy shares handler references, which is why each
                // handler is copied on its own above.
                tableRows.add(currentRow.copy());
                currentHandler.reuse();
                priorityHandler.reuse();
                currentRow.reuse();
            }
        });
        
        // end body element, assign table data
        body.setEndElementListener(new EndElementListener(){
            @Override
            public void end() {
                // The rows list is attached only when the table element closes; before that,
                // tableData.tableRows is not set by this parser.
                tableData.tableRows = tableRows;
            }
        });
        
        try {
            Xml.parse(xml, root.getContentHandler());
            Log.i(TAG, "Parsed");
        } catch(Exception e) {
            Log.e(TAG, "Unable to parse Table XML", e);
            // Because the return comes after the try, the caller gets either a Table from a
            // completed parse or an unchecked exception, never a half-filled Table.
            throw new RuntimeException(e);
        }
        
        return tableData;
    }
}
