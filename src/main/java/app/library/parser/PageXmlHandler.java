/*
 * Collects the content of one SAX-parsed page XML into public fields that callers read after
 * parsing. startElement opens a section by setting an in* flag and creating fresh maps or lists,
 * and nested elements fill them from their attributes. endElement stores the trimmed element text,
 * moves finished maps into result lists and clears the flags. The else-if order in each callback
 * decides which section claims names that occur in several places, such as field, option, param
 * and item. Result lists are created once and never cleared, so a reused instance appends a second
 * document's data to the first.
 */
package app.library.parser;

import app.common.AppUtils;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PageXmlHandler extends DefaultHandler {

    // global result from source
    // ----------------------------------------
    public StringBuilder textBuffer;
    /**
     * Taken from the status attribute of a root element, matched in any letter case.
     */
    public String rootStatus;
    /**
     * holdId, barcode and returnDate hold the trimmed text of the last element with that name, in
     * any case, wherever it appears in the document.
     */
    public String holdId;
    public String barcode;
    public String returnDate;
    public String msgText;
    /**
     * One map per item element that ends outside a row, built from the attributes copied by the
     * generic item branch.
     */
    public List<Map<String, String>> items = new ArrayList<>();
    public Map<String, String> itemAttrs; // attributes of the current <item>


    /**
     * Scratch map used by many branches; each branch assigns a new map before filling it, so maps
     * already added to a list are not changed later.
     */
    public HashMap<String, String> tempAttrs; // temp storage for input HashMap

    /**
     * Each display field adds its tag and type at the start tag and its text at the end tag, so
     * the three lists below stay index-aligned, one entry per field.
     */
    public boolean inDisplay = false;
    public List<String> displayTags = new ArrayList<>();    // <field>
    public List<String> displayTypes = new ArrayList<>();
    public List<String> displayNames = new ArrayList<>();

    /**
     * Each row end appends once to rows, rowMetas, rowParams, rowItems and rowMetaList, so index i
     * in all five refers to the same row.
     */
    public boolean inRow = false;                          // <row> ...
    public List<Map<String, Object>> rows = new ArrayList<>();
    public List<Map<String, Object>> rowMetas = new ArrayList<>();
    /**
     * Maps an action's text attribute to the action's element text for the current row; an empty
     * map is stored as null in rowParams.
     */
    public HashMap<String, String> rowActions;
    public Map<String, Object> rowData; // data of a row
    public HashMap<String, Object> rowAttrs;
    public String actionName;
    public List<Map<String, String>> rowParams = new ArrayList<>();
    /**
     * Gets one list per params element inside a row, not one per row, so it does not line up with
     * rows when a row lacks params or has several.
     */
    public ArrayList<ArrayList<Map<String, String>>> paramLists = new ArrayList<>();
    public HashMap<String, String> paramEntry;        // param
    /**
     * Shared by row params (name and value maps) and item-action input fields (option text and
     * value maps); the start of each section replaces it.
     */
    public ArrayList<Map<String, String>> options;    // param
    public String pendingParameter; // parameter attribute appended to the next row value
    public HashMap<String, Object> tabEntry;
    public HashMap<String, Object> fieldEntry;
    public HashMap<String, Object> fieldWithOptions;
    /**
     * Replaced at each tabs start; every closed tab adds a map holding tab_attr (id and text) and
     * tab_field (its fields).
     */
    public ArrayList<Map<String, Object>> tabs;
    public HashMap<String, Object> tabsAttrs;


    /**
     * One entry per row: that row's itemActions list, which is empty when the row has no
     * itemAction.
     */
    public ArrayList<Object> rowItems = new ArrayList<>();
    public HashMap<String, Object> itemActionAttrs;
    public HashMap<String, Object> paramAttrs;
    public List<Map<String, Object>> itemParams;
    public HashMap<String, Object> batchActionEntry;
    /**
     * Per-row list with one map per itemAction, holding itemAction (its attributes), param (name
     * and value maps) and field (input fields with their options).
     */
    public ArrayList<Map<String, Object>> itemActions;
    public ArrayList<Map<String, Object>> inputFields;
    public List<Map<String, Object>> itemFields;
    /**
     * KeyAttribute texts of the current BatchAction; reset at each BatchAction start and stored
     * under param.
     */
    public List<String> keyAttributes;
    /**
     * One map per BatchAction with its attributes under itemAction, plus field and param when
     * InputFields or KeyAttribute elements occur.
     */
    public ArrayList<Map<String, Object>> batchActions = new ArrayList<>();
    /**
     * Replaced at each row start and appended to rowMetaList at the row end, so a row without
     * BatchNote still gets an empty map.
     */
    public HashMap<String, String> batchNote;  // <BatchNote> attributes
    public ArrayList<Map<String, String>> rowMetaList = new ArrayList<>();

    /**
     * Trimmed text of the last OperationHint element, in any case.
     */
    public String operationHint;
    /**
     * Set by ModelCache and cleared by the first resId end after it, so only that resId is kept.
     */
    public boolean inModelCache = false;

    public boolean inAction = false;
    /**
     * One map per InsertAction or QueryAction with name, submitMethod, submitModule and
     * submitType, which is insert or query depending on the element name.
     */
    public List<Map<String, String>> actionList = new ArrayList<>();
    /**
     * Fields gathered since the last tab end; a tab end stores the list in that tab and starts a
     * new one, and an action end adds the current list to tabGroups.
     */
    public ArrayList<Map<String, Object>> currentTabFields = new ArrayList<>();
    public List<Map<String, String>> optionList;
    public ArrayList<ArrayList<Map<String, Object>>> tabGroups = new ArrayList<>();
    /**
     * Parallel lists for action elements inside topAction: the text attribute and the element text
     * share an index.
     */
    public List<String> topActionNames = new ArrayList<>();
    public List<String> topActionTexts = new ArrayList<>();
    public boolean inTopAction = false;
    public boolean inParams = false;
    public boolean inItemActions = false;
    public boolean inItemAction = false;

    /**
     * defaultValue and name of the last filterFields element; its item children go to filterItems.
     */
    public HashMap<String, String> filterAttributes;
    public ArrayList<Map<String, String>> filterItems = new ArrayList<>();


    public String resId;
    /**
     * Item children of Items, each with region, text and value.
     */
    public ArrayList<Map<String, String>> itemList = new ArrayList<>();
    public HashMap<String, String> itemsAttributes;

    // sortable fields
    public ArrayList<Map<String, String>> sortableFields = new ArrayList<>();


    public boolean inInputFields = false;
    public boolean inSortableFields = false;
    public boolean inItems = false;
    public boolean inFilterFields = false;
    /**
     * disabled and disabledMessage of the last BatchActions element.
     */
    public Map<String, String> batchActionsAttrs;
    public boolean inBatchActions = false;

    public boolean inSettingsOnRows = false;
    public HashMap<String, String> settingAttrs;
    /**
     * Option text mapped to value for the current Setting; a repeated text keeps the last value.
     */
    public HashMap<String, String> settingOptions;

    public String messageText;
    /**
     * The data-count of the rows element, or -1 when it is absent or not an integer.
     */
    public int rowCount;



    /**
     * Only logs through AppUtils.checkShowLog; no field is reset here.
     */
    @Override
    public void startDocument() throws SAXException {
        AppUtils.checkShowLog("startDocument", "startDocument");
    }

    /**
     * Dispatches on the element name through one else-if chain, so only the first branch whose
     * name and flag tests pass handles the element. One last step outside the chain records a
     * parameter attribute for rows.
     */
    @Override
    public void startElement(String uri, String localName,
                             String attr, Attributes attributes) throws SAXException {
        // Each start discards text gathered so far, so endElement sees only the text after the
        // element's last inner start tag, which is the whole text for a leaf element.
        textBuffer = new StringBuilder();               // clear the old content;

        // root is matched in any letter case; SortableFields and filterFields only exactly as
        // written.
        if (localName.toLowerCase().equals("root")) {
            rootStatus = attributes.getValue("status");
        } else if (localName.equals("SortableFields")) {
            inSortableFields = true;
        } else if (localName.equals("filterFields")) {
            inFilterFields = true;

            filterAttributes = new HashMap<>();
            filterAttributes.put("defaultValue", attributes.getValue("defaultValue"));
            filterAttributes.put("name", attributes.getValue("name"));


        } else if (localName.equals("Items")) {
            inItems = true;
            itemsAttributes = new HashMap<>();
            itemsAttributes.put("parameterName", attributes.getValue("parameterName"));

        } else if (inItems && localName.equals("Item")) {
            tempAttrs = new HashMap<>();
            tempAttrs.put("region", attributes.getValue("region"));
            tempAttrs.put("text", attributes.getValue("text"));
            tempAttrs.put("value", attributes.getValue("value"));
            itemList.add(tempAttrs);
        } else if (inSortableFields && localName.equals("field")) {
            inSortableFields = true;
            tempAttrs = new HashMap<>();
            tempAttrs.put("paramName", attributes.getValue("paramName"));
            tempAttrs.put("name", attributes.getValue("name"));
            sortableFields.add(tempAttrs);

        } else if (inFilterFields && localName.equals("item")) {
            tempAttrs = new HashMap<>();
            tempAttrs.put("value", attributes.getValue("value"));
            tempAttrs.put("text", attributes.getValue("text"));
            filterItems.add(tempAttrs);
        } else if (localName.toLowerCase().equals("display")) {
            inDisplay = true;
        } else if (inDisplay && localName.toLowerCase().equals("field")) {
            displayTags.add(attributes.getValue("tag"));
            displayTypes.add(attributes.getValue("type"));
            AppUtils.checkShowLog("dispTagTypes", "" + attributes.getValue("type"));
        } else if (localName.toLowerCase().equals("rows")) {
            // For data-count="25", rowCount becomes 25; a missing attribute makes parseInt throw
            // on null and a value like "2x" throws too, and both cases leave -1.
            try {
                String dataCount = attributes.getValue("data-count");
                rowCount = Integer.parseInt(dataCount);
            } catch (Exception e) {

                String msg = "parse count fail =" + e.toString();
                AppUtils.checkShowLog("de", msg);
                rowCount = -1;
            }
        } else if (localName.equals("BatchActions")) {
            inBatchActions = true;
            batchActionsAttrs = new HashMap<>();
            batchActionsAttrs.put("disabled", attributes.getValue("disabled"));
            batchActionsAttrs.put("disabledMessage", attributes.getValue("disabledMessage"));


        } else if (inBatchActions && localName.equals("BatchAction")) {
            // A new entry per BatchAction; field and param are added later, and the BatchAction
            // end appends it to batchActions.
            batchActionEntry = new HashMap<>();

            tempAttrs = new HashMap<>();
            tempAttrs.put("submitMethod", attributes.getValue("submitMethod"));
            tempAttrs.put("submitModule", attributes.getValue("submitModule"));
            tempAttrs.put("type", attributes.getValue("type"));
            tempAttrs.put("confirmText", attributes.getValue("confirmText"));
            tempAttrs.put("name", attributes.getValue("name"));
            batchActionEntry.put("itemAction", tempAttrs);

            // prepare for keyAttribute
            keyAttributes = new ArrayList<>();


        } else if (inBatchActions && localName.equals("InputFields")) {
            inInputFields = true;
            inputFields = new ArrayList<>();
            fieldEntry = new HashMap<>();
        } else if (inBatchActions && inInputFields && localName.equals("field")) {
            tempAttrs = new HashMap<>();
            tempAttrs.put("text", attributes.getValue("text"));
            tempAttrs.put("type", attributes.getValue("type"));
            tempAttrs.put("required", attributes.getValue("required"));
            tempAttrs.put("defaultValue", attributes.getValue("defaultValue"));
            tempAttrs.put("name", attributes.getValue("name"));
            tempAttrs.put("minValue", attributes.getValue("minValue"));
            tempAttrs.put("maxValue", attributes.getValue("maxValue"));
            tempAttrs.put("readonly", attributes.getValue("readonly"));
            fieldEntry.put("field", tempAttrs);
            inputFields.add(fieldEntry);


        } else if (localName.equals("InsertAction") || localName.equals("QueryAction")) {
            inAction = true;
            tempAttrs = new HashMap<>();
            tempAttrs.put("name", attributes.getValue("name"));
            tempAttrs.put("submitMethod", attributes.getValue("submitMethod"));
            tempAttrs.put("submitModule", attributes.getValue("submitModule"));
            String submitType;
            if (localName.equals("InsertAction"))
                submitType = "insert";
            else if (localName.equals("QueryAction"))
                submitType = "query";
            else
                submitType = "";

            tempAttrs.put("submitType", submitType);
            actionList.add(tempAttrs);
        } else if (localName.equalsIgnoreCase("OperationHint")) {
            // nothing to do
        } else if (inAction && localName.equals("field")) {
            fieldWithOptions = new HashMap<>();
            tempAttrs = new HashMap<>();
            tempAttrs.put("text", attributes.getValue("text"));
            tempAttrs.put("type", attributes.getValue("type"));
            tempAttrs.put("required", attributes.getValue("required"));
            tempAttrs.put("defaultValue", attributes.getValue("defaultValue"));
            tempAttrs.put("name", attributes.getValue("name"));
            tempAttrs.put("multiValueSeperator", attributes.getValue("multiValueSeperator"));
            tempAttrs.put("minValue", attributes.getValue("minValue"));
            tempAttrs.put("maxValue", attributes.getValue("maxValue"));
            tempAttrs.put("readonly", attributes.getValue("readonly"));
            tempAttrs.put("disableCity", attributes.getValue("disableCity"));
            tempAttrs.put("msg", attributes.getValue("msg"));

            // fromId and toId are put only when present, so absent ones leave no key instead of a
            // null value.
            if (attributes.getValue("fromId") != null)
                tempAttrs.put("fromId", attributes.getValue("fromId"));
            if (attributes.getValue("toId") != null)
                tempAttrs.put("toId", attributes.getValue("toId"));

            fieldWithOptions.put("field", tempAttrs);
            optionList = new ArrayList<>();

        } else if (inAction && localName.equals("option")) {
            tempAttrs = new HashMap<>();
            tempAttrs.put("text", attributes.getValue("text"));
            tempAttrs.put("value", attributes.getValue("value"));
            tempAttrs.put("hideElement", attributes.getValue("hideElement"));
            tempAttrs.put("showElement", attributes.getValue("showElement"));
            optionList.add(tempAttrs);

        } else if (inAction && localName.equals("tabs")) {
            tabs = new ArrayList<>();

            tabsAttrs = new HashMap<>();
            tabsAttrs.put("id", attributes.getValue("id"));
            tabsAttrs.put("text", attributes.getValue("text"));
        } else if (inAction && localName.equals("tab")) {
            HashMap<String, String> ta = new HashMap<>();
            ta.put("id", attributes.getValue("id"));
            ta.put("text", attributes.getValue("text"));

            tabEntry = new HashMap<>();
            tabEntry.put("tab_attr", ta);
        } else if (localName.equals("itemActions")) {
            inItemActions = true;
        } else if (inItemActions && localName.equals("InputFields")) {
            inInputFields = true;
        } else if (inItemActions && inInputFields && localName.equals("field")) {
            fieldEntry = new HashMap<>();
            fieldEntry.put("text", attributes.getValue("text"));
            fieldEntry.put("type", attributes.getValue("type"));
            fieldEntry.put("required", attributes.getValue("required"));
            fieldEntry.put("defaultValue", attributes.getValue("defaultValue"));
            fieldEntry.put("name", attributes.getValue("name"));
            fieldEntry.put("minValue", attributes.getValue("minValue"));
            fieldEntry.put("maxValue", attributes.getValue("maxValue"));
            fieldEntry.put("readonly", attributes.getValue("readonly"));
            options = new ArrayList<>();
        } else if (inItemActions && inInputFields && localName.equals("option")) {
            tempAttrs = new HashMap<>();
            tempAttrs.put("text", attributes.getValue("text"));
            tempAttrs.put("value", attributes.getValue("value"));
            options.add(tempAttrs);
        } else if (inItemActions && localName.equals("itemAction")) {
            inItemAction = true;

            itemActionAttrs = new HashMap<>();
            itemActionAttrs.put("module", attributes.getValue("module"));
            itemActionAttrs.put("method", attributes.getValue("method"));
            itemActionAttrs.put("type", attributes.getValue("type"));
            itemActionAttrs.put("name", attributes.getValue("name"));
            itemActionAttrs.put("confirmText", attributes.getValue("confirmText"));
            itemActionAttrs.put("needLogin", attributes.getValue("needLogin"));
            itemActionAttrs.put("disabled", attributes.getValue("disabled"));
            itemActionAttrs.put("disabledMessage", attributes.getValue("disabledMessage"));

            itemParams = new ArrayList<>();
            itemFields = new ArrayList<>();

        } else if (inRow && localName.equals("BatchNote")) {
            batchNote.put("disabled", attributes.getValue("disabled"));
            batchNote.put("disabledMessage", attributes.getValue("disabledMessage"));
        } else if (inRow && !inItemAction && localName.equals("params")) {
            inParams = true;
            options = new ArrayList<>();
        } else if (inParams && localName.equals("param")) {
            paramEntry = new HashMap<>();
            paramEntry.put("name", attributes.getValue("name"));
            paramEntry.put("value", attributes.getValue("value"));
            options.add(paramEntry);
        } else if (inItemAction && localName.equals("param")) {
            paramAttrs = new HashMap<>();
            paramAttrs.put("name", attributes.getValue("name"));
            paramAttrs.put("value", attributes.getValue("value"));
            itemParams.add(paramAttrs);
        } else if (localName.toLowerCase().equals("row")) {
            inRow = true;
            batchNote = new HashMap<>();
            rowData = new HashMap<>();
            rowAttrs = new HashMap<>();
            rowActions = new HashMap<>();
            rowAttrs.put("targetType", attributes.getValue("targetType"));
            rowAttrs.put("module", attributes.getValue("module"));
            rowAttrs.put("method", attributes.getValue("method"));
            rowAttrs.put("needLogin", attributes.getValue("needLogin"));
            rowAttrs.put("groupKey", attributes.getValue("groupKey"));
            rowAttrs.put(AppUtils.targetUrlKey, attributes.getValue(AppUtils.targetUrlKey));
            rowAttrs.put(AppUtils.targetIdKey, attributes.getValue(AppUtils.targetIdKey));
            rowAttrs.put(AppUtils.updateModeKey, attributes.getValue(AppUtils.updateModeKey));

            itemActions = new ArrayList<Map<String, Object>>();
        } else if (localName.toLowerCase().equals("ModelCache".toLowerCase())) {
            inModelCache = true;
        } else if (localName.toLowerCase().equals("action")) {
            actionName = attributes.getValue("text");
        } else if (localName.toLowerCase().equals("targetType".toLowerCase())) {
            String targetType = attributes.getValue("text");
        } else if (localName.toLowerCase().equals("module")) {
            String module = attributes.getValue("text");
        } else if (localName.toLowerCase().equals("method")) {
            String method = attributes.getValue("text");
        } else if (localName.toLowerCase().equals("needLogin".toLowerCase())) {
            String needLogin = attributes.getValue("text");
        } else if (localName.equals("topAction")) {
            inTopAction = true;
        } else if (localName.toLowerCase().equals("item".toLowerCase())) {
            // initial variable

            itemAttrs = new HashMap<>();
            for (int i = 0; i < attributes.getLength(); i++) {

                itemAttrs.put(attributes.getQName(i), attributes.getValue(i));

            }

        } else if (localName.equals("SettingsOnRows")) {
            inSettingsOnRows = true;
        } else if (inSettingsOnRows && localName.equals("Setting")) {
            settingAttrs = new HashMap<>();
            settingAttrs.put("name", attributes.getValue("name"));
            settingAttrs.put("defaultValue", attributes.getValue("defaultValue"));
            settingAttrs.put("submitModule", attributes.getValue("submitModule"));
            settingAttrs.put("submitMethod", attributes.getValue("submitMethod"));
            settingOptions = new HashMap<>();
        } else if (inSettingsOnRows && localName.equals("option")) {
            settingOptions.put(attributes.getValue("text"), attributes.getValue("value"));
        }


        // Runs after the chain for every element inside a row, the row element included since
        // inRow was just set; a later parameter attribute replaces an unused earlier one.
        if (inRow && attributes.getValue("parameter") != null) {
            pendingParameter = attributes.getValue("parameter");
        }
    }

    /**
     * SAX may split one text run over several calls, so the text is appended rather than assigned.
     */
    @Override
    public void characters(char[] ch, int start, int length) { // this catch the text inside a element
        textBuffer.append(ch, start, length);
    }

    /**
     * Mirrors startElement: one else-if chain closes sections and stores the trimmed text, then a
     * separate check fills holdId, barcode and returnDate no matter which branch ran.
     */
    @Override
    public void endElement(String uri, String localName, String attr) throws SAXException {
        // Trimmed, so surrounding whitespace and indentation never reach stored values.
        String str = textBuffer.toString().trim();
        if (localName.equals("SortableFields")) {
            inSortableFields = false;
        } else if (localName.equals("filterFields")) {
            inFilterFields = false;
        } else if (localName.equals("Items")) {
            inItems = false;
        } else if (inDisplay && localName.toLowerCase().equals("field")) {

            displayNames.add(str);
            AppUtils.checkShowLog("dispNames", str);

        } else if (localName.toLowerCase().equals("display")) {
            inDisplay = false;
        } else if (inParams && localName.equals("params")) {
            inParams = false;
            paramLists.add(options);
        } else if (localName.equals("tab")) {
            tabEntry.put("tab_field", currentTabFields);
            tabs.add(tabEntry);
            currentTabFields = new ArrayList<>();

        } else if (localName.equalsIgnoreCase("OperationHint")) {
            this.operationHint = str;
        } else if (localName.equals("InsertAction") || localName.equals("QueryAction")) {
            inAction = false;
            tabGroups.add(currentTabFields);

        } else if (inAction && localName.equals("field")) {
            fieldWithOptions.put("option", optionList);
            currentTabFields.add(fieldWithOptions);

        } else if (localName.equals("BatchActions")) {
            inBatchActions = false;
        } else if (localName.equals("BatchAction")) {

            batchActions.add(batchActionEntry);
        } else if (inBatchActions && inInputFields && localName.equals("InputFields")) {
            inInputFields = false;
            batchActionEntry.put("field", inputFields);
        } else if (inBatchActions && localName.equals("KeyAttribute")) {
            keyAttributes.add(str);
            batchActionEntry.put("param", keyAttributes);
        } else if (localName.equals("itemActions")) {
            inItemActions = false;
        } else if (inItemActions && inInputFields && localName.equals("field")) {
            Map<String, Object> eachItem;

            eachItem = new HashMap<>();
            eachItem.put("field", fieldEntry);
            eachItem.put("option", options);

            itemFields.add(eachItem);
        } else if (inItemActions && localName.equals("InputFields")) {
            inInputFields = false;
        } else if (localName.equals("itemAction")) {
            inItemAction = false;

            // save some data
            fieldEntry = new HashMap<>();
            fieldEntry.put("itemAction", itemActionAttrs);
            fieldEntry.put("param", itemParams);
            fieldEntry.put("field", itemFields);
            itemActions.add(fieldEntry);
        } else if (localName.toLowerCase().equals("row")) {

            inRow = false;
            // collect row data + actions
            rows.add(rowData);
            rowMetas.add(rowAttrs);
            if (rowActions.size() > 0)
                rowParams.add(rowActions);
            else
                rowParams.add(null);

            rowItems.add(itemActions);
            rowMetaList.add(batchNote);
        } else if (localName.equals("topAction")) {

            inTopAction = false;
        } else if (inRow && localName.toLowerCase().equals("action")) {
            rowActions.put(actionName, str);
        } else if (inTopAction && localName.toLowerCase().equals("action")) {

            final String message = "top action = " + actionName;
            AppUtils.checkShowLog("de", message);
            topActionNames.add(actionName);
            topActionTexts.add(str);
        } else if (inRow && !inParams) {
            if (pendingParameter != null) {
                // The appended value is the row's earlier value whose element is named by the
                // parameter attribute; for parameter="id" with id "a b", text "x" becomes
                // "x&parameter=id:a+b". If that element has not been read yet the lookup yields
                // null and an empty value is appended.
                String paramValue = (String) rowData.get(pendingParameter);
                str = str + "&parameter="
                        + pendingParameter + ":"
                        + (paramValue == null ? "" : URLEncoder.encode(paramValue));

                pendingParameter = null;
            }
            rowData.put(localName, str);
        } else if (inModelCache && localName.toLowerCase().equals("resId".toLowerCase())) {
            this.resId = str;
            inModelCache = false;
        } else if (localName.toLowerCase().equals("item".toLowerCase())) {
            items.add(itemAttrs);
        } else if (localName.toLowerCase().equals("saveAction".toLowerCase())) {
            // skip
        } else if (localName.toLowerCase().equals("msg".toLowerCase())) {
            msgText = str;

        } else if (localName.equals("SettingsOnRows")) {
            inSettingsOnRows = false;
        } else if (localName.equals("message")) {
            messageText = str;
        }


        // support holdId
        if (localName.equalsIgnoreCase("holdId"))
            holdId = str;
        else if (localName.equalsIgnoreCase("barcode"))
            barcode = str;
        else if (localName.equalsIgnoreCase("returnDate"))
            returnDate = str;

    }

}
