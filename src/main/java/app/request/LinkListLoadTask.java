/*
 * Fetches a link list using the inherited URL and user agent, but parses the response with a DOM
 * parser instead of a SAX handler, turning each row into a TreeNode in items. Root's status
 * attribute and a Msg element's text are kept in status and message. A row's Links element
 * supplies the row's own URL and a list of child nodes. The base onPostExecute then reports to
 * listeners by HTTP status, as for the other tasks.
 */
package app.request;

import android.content.Context;

import app.account.UserSession;
import app.common.AppUtils;
import app.model2.TreeNode;
import app.ui.helpers.PinnedHttpClient;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class LinkListLoadTask extends BaseSyncTask
{
    public List<TreeNode> items;
    public String message;
    public String status;
    /**
     * Holds the same context as the base contextRef.
     */
    public WeakReference<Context> contextRef2;

    public LinkListLoadTask(Context context, UserSession userSession, String action)
    {
        super(context, userSession, action);
        this.contextRef2 = new WeakReference<Context>(context);
        this.items = new ArrayList<TreeNode>();
    }

    /**
     * Left empty because this task never uses handler. doInBackground is replaced entirely, so the
     * base null-handler check never runs.
     */
    @Override
    public void createHandler()
    {

    }

    @Override
    public Boolean doInBackground(Void... params)
    {
        if (AppUtils.isNetworkAvailable(this.contextRef2.get()))
        {
            try {
                PinnedHttpClient phc = new PinnedHttpClient();
                phc.headers.put("User-Agent", this.getUserAgent());
                // Longer than the base 30-second timeout.
                phc.timeoutMillis = 120000;
                InputStream is = phc.sendRequest(this.contextRef2.get(), this.url);
                this.statusCode = phc.responseCode;
                InputSource inputSource = new InputSource(is);
                inputSource.setEncoding("UTF-8");
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(inputSource);
                // Only the first Root element is read. If none exists, root is null, the next call
                // throws, and the result is false.
                Element root = (Element) doc.getElementsByTagName("Root").item(0);
                this.status = root.getAttribute("status");
                String type = root.getAttribute("type");
                int rootLen = root.getChildNodes().getLength();

                // Every child node is cast to Element, so the response must carry no text nodes
                // between elements. Indentation or other text would throw and make the task return
                // false.
                for (int i = 0; i < rootLen; i++) {
                    Element item = (Element) root.getChildNodes().item(i);
                    // display children are skipped.
                    if ("display".equals(item.getTagName())) {

                    } else if ("Rows".equals(item.getTagName())) {
                        String data_count = item.getAttribute("data-count");

                        // Each child of Rows is one row and becomes one TreeNode, added even when
                        // it has no title or links.
                        for (int k = 0; k < item.getChildNodes().getLength(); k++) {
                            Element itemRow = (Element) item.getChildNodes().item(k);
                            TreeNode itemInRow = new TreeNode();


                            for (int j = 0; j < itemRow.getChildNodes().getLength(); j++) {
                                Element item2 = (Element) itemRow.getChildNodes().item(j);
                                if ("title".equals(item2.getTagName())) {
                                    // getFirstChild is the text node. An empty title element has
                                    // none, and the resulting exception fails the whole task.
                                    itemInRow.title = item2.getFirstChild().getNodeValue();
                                } else if ("Links".equals(item2.getTagName())) {
                                    itemInRow.linkType = item2.getAttribute("type");

                                    ArrayList<TreeNode> children = new ArrayList<TreeNode>();
                                    for (int i2 = 0; i2 < item2.getChildNodes().getLength(); i2++) {

                                        Element s = (Element) item2.getChildNodes().item(i2);
                                        // URL2 sets the row's own URL and Link entries become
                                        // children; a later URL2 overrides an earlier one.
                                        if ("URL2".equals(s.getTagName()))
                                        {
                                            boolean SSO = "Y".equals(s.getAttribute("SSO"));
                                            itemInRow.url = s.getFirstChild().getNodeValue();
                                        }
                                        else if ("Link".equals(s.getTagName()))
                                        {
                                            TreeNode academicItem = new TreeNode();

                                            for (int k2 = 0; k2 < s.getChildNodes().getLength(); k2++) {

                                                Element s2 = (Element) s.getChildNodes().item(k2);

                                                // Inside Link, itemTitle and URL set the child's
                                                // title and URL; other tags are ignored.
                                                if ("itemTitle".equals(s2.getTagName()))
                                                {
                                                    academicItem.title = s2.getFirstChild().getNodeValue();
                                                }
                                                else if ("URL".equals(s2.getTagName()))
                                                {
                                                    boolean SSO = "Y".equals(s2.getAttribute("SSO"));
                                                    academicItem.url = s2.getFirstChild().getNodeValue();
                                                }
                                            }
                                            children.add(academicItem);
                                        }
                                    }
                                    // children is assigned only when at least one Link was found;
                                    // otherwise the row keeps TreeNode's default.
                                    if(children.size() != 0)
                                        itemInRow.children = children;
                                }
                            }
                            this.items.add(itemInRow);
                        }
                    } else if ("Msg".equals(item.getTagName())) {
                        this.message = item.getFirstChild().getNodeValue();
                    }
                }
                // Reached only after the whole document is walked. Rows added before a midway
                // exception stay in items.
                this.succeeded = true;
                is.close();
            } catch (Exception e) {
                e.getMessage();
                return false;
            }
        }
        else
        {
            // Offline handling matches the base: progress 0 is published and true is returned with
            // statusCode 0.
            this.publishProgress(0);
        }

        return true;
    }

}
