/*
 * Parses an XML list page passed to onResult into categories, field definitions and articles,
 * which a list screen then reads by tab position. onResult parses the first CatList, then the
 * first FieldList, then every Article element. It must keep this order, because parseArticles
 * looks up categoryMap and fieldMap. It then tells the PageLoadListener, if one is set, that
 * loading has stopped and whether parsing succeeded. Categories keep their codes in tab order, and
 * each category records indexes into the shared articles list instead of copies of the articles.
 */
package app.busstop.nearby;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.common.AppUtils;
import app.ui.helpers.ResultListener;

public class ListPageDao implements ResultListener{
	public String url;
	
	/*
定義( 若自行演進FieldList)

<FieldList  >
 <Field name="title" sortable="true" textcolor="#000000"/>
 <Field name="subtitle" sortable="true" textcolor="#555555"/> 
 <Field name="address"  textcolor="#555555"/>  
 <Field name="rung"  textcolor="#f19940"/> 
<FieldList>
	 */
	public class FieldDef{
		public String name;
		public String textColor;
	}
	
	/**
	 * Field definitions in document order; each parseFields call builds a new list.
	 */
	public List<FieldDef> fieldDefs;
	/*
定義(若自行演進CatList)

		<CatList displayType="tab" allArticleTab="first">
   			<CatItem>
   				<CatCode>1001</CatCode>
   				<CatName>院內醫護</CatName>
   				<CatCount>4</CatCount>
   				<url><![CDATA[........ ]]></url>  
   			</CatItem>

   		</CatList>	
      不一定會有值
displayType 顯示方式 tab, section-page
allArticleTab (first, last) 顯示一個tab 為全部文章的類別	
	 */
	public class CategoryItem{
		public String code;
		public String name;
		public String url;
		public List<Integer> articleIndexes;
	}
	/**
	 * Category codes in tab order, including "__ALL__" when an all-articles tab is on; getArticles
	 * uses this list by position.
	 */
	public List<String> categoryCodes;
	public HashMap<String,CategoryItem> categoryMap;
	/*
	 CatCount 位於
	 <CatList><CatItem>下
	 不一定有值
	 	 */


	public enum DisplayType{
		NONE,
		TAB,
		SECTION
	}
	/**
	 * Stays null until a CatList sets it, and is left unchanged when the attribute is neither
	 * "tab" nor "section-page".
	 */
	public DisplayType displayType;
	public enum AllTabMode{
		NONE,
		FIRST,
		LAST
	}
	public AllTabMode allTabMode;//定義allArticleTab 是在哪一個bar
	
	public class ArticleItem{
		public String targetType;
		public String targetId;
		public HashMap<String,String> fields;//檢查 FieldList 後存入
		public HashMap<String,String> attributes;//所有屬性
	}
	/*
	 <Article targetType="webPage" targetId="p1001">...</Article>
	 */

	public List<ArticleItem> articles;
	/**
	 * Notified at the end of onResult once the XML has been cast to a Document; when null, no
	 * notification is sent.
	 */
	public PageLoadListener listener;


	/**
	 * Starts with an empty articles list; categoryCodes, categoryMap and fieldMap stay null until
	 * their sections are parsed.
	 */
	public ListPageDao(String url) {
		super();
		this.url = url;
		this.articles=new ArrayList<ArticleItem>();
	}
	/**
	 * A null or empty keyword turns off filtering in getArticles.
	 */
	public String keyword="";
	/**
	 * Returns the articles of the tab at positionIdx, in the order parseArticles recorded their
	 * indexes. With no categories, or an index at or past the code count, it returns an empty
	 * list. The keyword is matched as a case-sensitive substring of the title field. For example,
	 * with "bus", the title "city bus 5" is kept, and an article with no title is dropped.
	 */
	public List<ArticleItem> getArticles(int positionIdx){
		int aid=0;
		List<ArticleItem> list=new ArrayList<ArticleItem>();
		if(this.categoryCodes!=null &&positionIdx<this.categoryCodes.size()){
			String cid=this.categoryCodes.get(positionIdx);
			CategoryItem ci=categoryMap.get(cid);
			
			for(int i=0;i<ci.articleIndexes.size();i++){
				aid=ci.articleIndexes.get(i);
				ArticleItem ai=this.articles.get(aid);
				
				if(( this.keyword==null)||(this.keyword.length()<=0)){
					list.add(ai);
				}
				else{
					String titlestr=ai.fields.get("title");
					if(titlestr!=null && titlestr.indexOf(this.keyword)>=0){
						list.add(ai);
					}
				}
			}

		}
		return list;
	}	
	/*
	 *  		//<FieldList >
   			//	 <Field name="title" sortable="true" textcolor="#333333"/>
   			//	 <Field name="subtitle" sortable="false" textcolor="#333333"/>  			
   			//	  <Field name="leftFooter"  prefix="型號:" textcolor="中文字"/>  	
   			//	   <Field name="rightFooter"  prefix="價格:" textcolor="中文字"/>   			 
//		<FieldList>			
//     

	 */


public final void parseFields(Element json){
	// Each call replaces both the ordered list and the name lookup.
	fieldDefs = new ArrayList<FieldDef>();
	fieldMap= new HashMap<String, ListPageDao.FieldDef>();
	
	// Finds Field elements at any depth under the FieldList, not only direct children.
	NodeList subElements= json.getElementsByTagName("Field");
	int len=subElements.getLength();
	Element subElement;
	if(len>0){  
		
		
		for(int i=0;i<len;i++){
			subElement=(Element) subElements.item(i);
			if( subElement.getAttribute("name")!=null ){
				FieldDef fd= new FieldDef();
				fd.name=subElement.getAttribute("name");
				if(subElement.getAttribute("sortable")!=null ){
					subElement.getAttribute("sortable").equalsIgnoreCase("true");
				}				
				fd.textColor=subElement.getAttribute("textcolor");	
				subElement.getAttribute("prefix");
				//目前還不支援 prefix
				fieldDefs.add(fd);
				// For a duplicate name, both entries stay in fieldDefs, but the later one replaces
				// the earlier in fieldMap.
				fieldMap.put(subElement.getAttribute("name"), fd);
			}
		}
	}	
	
	
	
	

}
/**
 * Name lookup used by parseArticles to decide which child elements become article fields; null
 * until a FieldList is parsed.
 */
public HashMap<String, FieldDef> fieldMap;

	
	/**
	 * allTabMode is reset on every call and only set when displayType is "tab". The "__ALL__"
	 * entry is added first for FIRST and last for LAST; parseArticles reads it for any mode other than NONE.
	 */
	public final void parseCategories(Element json){
		
				String attr=json.getAttribute("displayType");
				this.allTabMode=AllTabMode.NONE;
				if(attr!=null){
					if(attr.equalsIgnoreCase("tab")){
						this.displayType=DisplayType.TAB;
						//顯示的方式改成 分頁
						String attr2= json.getAttribute("allArticleTab");
						if(attr2!=null){
							if(attr2.equalsIgnoreCase("first")){
								//顯示最頭
								this.allTabMode=AllTabMode.FIRST;
							}else if(attr2.equalsIgnoreCase("last")){
								//顯示最後
								this.allTabMode=AllTabMode.LAST;
							}
						}
					}else if(attr.equalsIgnoreCase("section-page")){
						this.displayType=DisplayType.SECTION;
					}
				}
				
				CategoryItem cate;
				Element cateItem2;				
				NodeList nodeLstItem;
				
				nodeLstItem=json.getElementsByTagName("CatItem");
				String code,count;
				// Counts CatItem elements at any depth. With none, categoryMap and categoryCodes
				// keep their earlier values, which are null on a new object.
				int catCount=nodeLstItem.getLength();
				if(catCount>0){
					this.categoryMap=new HashMap<String, CategoryItem>();
					this.categoryCodes=new ArrayList<String>();

					// With FIRST, position 0 of categoryCodes is the all-articles tab.
					if (this.allTabMode==AllTabMode.FIRST){
						addAllArticlesTab();
					}
				}
				for(int i=0;i<catCount;i++){
					cate=null;
					cateItem2=(Element)	nodeLstItem.item(i);
					// CatCode and CatName must each have a text child, or this throws; a
					// duplicate code is skipped, so the first occurrence wins.
					code=cateItem2.getElementsByTagName("CatCode").item(0).getChildNodes().item(0).getNodeValue();
					AppUtils.checkShowLog("ListPageDAO", "cateCode = "+code );
					if(this.categoryMap.containsKey(code)){
						
					}else{
						cate= new CategoryItem();
						cate.code=code;
						cate.name=cateItem2.getElementsByTagName("CatName").item(0).getChildNodes().item(0).getNodeValue();
						count=null;
						NodeList countNodes=cateItem2.getElementsByTagName("CatCount");
						if(countNodes.getLength()>0 && countNodes.item(0).getChildNodes().getLength()>0){
							count=countNodes.item(0).getChildNodes().item(0).getNodeValue();
						}
						if(count!=null){							
							// A non-numeric CatCount throws NumberFormatException, which ends the
							// whole parse in onResult with isOk false.
							Integer.parseInt(count);
						}
						// url is optional; when present, the value of its first child is used, and
						// for a CDATA section that is the raw text.
						if( cateItem2.getElementsByTagName("url").getLength()>0){
						  cate.url=cateItem2.getElementsByTagName("url").item(0).getChildNodes().item(0).getNodeValue();
						}
						
						// Each real category starts with an empty index list, which parseArticles
						// fills.
						cate.articleIndexes=new ArrayList<Integer>();
						
						this.categoryMap.put(code, cate);
						this.categoryCodes.add(code);
					}
				}
				// With LAST, the all-articles tab comes after every real code; for example, after
				// codes 1001 and 1002 it sits at position 2.
				if(catCount>0 && this.allTabMode==AllTabMode.LAST){
					addAllArticlesTab();
				}
		
	}

	/** Adds the "__ALL__" tab, which parseArticles fills with every article. */
	private void addAllArticlesTab(){
		// Requires categoryMap and categoryCodes to exist; both callers run it only after at least
		// one CatItem was found.
		CategoryItem catitem=new CategoryItem();
		catitem.code="__ALL__";
		catitem.name="總覽";
		catitem.articleIndexes=new ArrayList<Integer>();
		this.categoryMap.put("__ALL__", catitem);
		this.categoryCodes.add("__ALL__");
	}

	/**
	 * Builds one ArticleItem per Article element and appends it to articles. Categories record k,
	 * the position in this NodeList, so their indexes match positions in articles only when that
	 * list was empty before the call, as on a new object.
	 */
	public final void parseArticles(NodeList nodeLstItem){
		ArticleItem artItem;				
		NodeList xmllist2;
		NamedNodeMap nnm;
		int numAttrs;
		Element e2,ee2;
		Node nd2;
		int articleLen=nodeLstItem.getLength();

		for(int k = 0; k < articleLen; k++){
			artItem= new ArticleItem();
			xmllist2=null;
			e2= (Element) nodeLstItem.item(k);  
			artItem.targetType= e2.getAttribute("targetType");
			artItem.targetId= e2.getAttribute("targetId");
			
			artItem.fields = new  HashMap<String, String>();
			artItem.attributes=new   HashMap<String, String>();
			{
				//记录属性
				nnm=e2.getAttributes();
				// Copies every attribute, including targetType and targetId, into attributes.
				numAttrs = nnm.getLength();
				for (int tableattr = 0; tableattr < numAttrs; tableattr++) { 
					Attr attr = (Attr)nnm.item(tableattr); 
					artItem.attributes.put(attr.getNodeName(), attr.getNodeValue());
				}
			}	


			{//記錄 每一個文章所在的分頁
				xmllist2=e2.getChildNodes();
				int len2=xmllist2.getLength();
				if(len2>0){
					for(int j = 0; j < len2; j++){
						nd2=xmllist2.item(j);
						// Only text nodes are skipped. Any other child that is not an element,
						// such as a comment, throws ClassCastException at the cast and ends the
						// parse with isOk false.
						if(nd2.getNodeType() ==  Node.TEXT_NODE){//略過
							continue;
						}
						ee2=(Element)(nd2);
						String nodeName=ee2.getNodeName();
						// CatCode is matched without regard to case. An unknown code adds nothing
						// to any real category, but with an all-articles tab the article still
						// goes into "__ALL__". An article with no CatCode child never reaches
						// "__ALL__", and one with two CatCode children is added to it twice.
						if( nodeName.equalsIgnoreCase("CatCode")  ){
							//字串名字一樣,就做動作
							String code=ee2.getChildNodes().item(0).getNodeValue();
							CategoryItem cate2=this.categoryMap!=null?this.categoryMap.get(code):null;
							if(cate2!=null){ 
								cate2.articleIndexes.add(k);
							}
							if(this.allTabMode!=AllTabMode.NONE){  
								cate2=this.categoryMap!=null?this.categoryMap.get("__ALL__"):null;
								if(cate2!=null){
									cate2.articleIndexes.add(k);
								}
							}
						}
						else if( this.fieldMap!=null && this.fieldMap.containsKey(nodeName)  ){
							//字串找到定義部分, 會顯示在view畫面上
							if (ee2.getChildNodes().getLength()>0){
								// Only child names present in fieldMap, matched with exact case,
								// are stored, and only the value of their first child; an empty
								// element is left out of fields.
								String value=ee2.getChildNodes().item(0).getNodeValue();
								artItem.fields.put(nodeName,value );
							}
						} 
					} 
				} 
			}
			 
			articles.add(artItem);
		}
		
	}
	@Override
	public void onResult(String sourceUrl, String requestMethod, Object obj, Object obj2) {
		// The cast is outside the try, so a result that is not a Document throws to the caller and
		// the listener is not notified.
		Document xmldata=(Document)obj;
		boolean isOk=false;
		try{


			xmldata.getDocumentElement().normalize();
			NodeList nodeLst,nodeLstItem;
			Node nd2;

			// Only the first CatList and the first FieldList are used.
			nodeLst=xmldata.getElementsByTagName("CatList");
			if (nodeLst.getLength() > 0) {
				nd2= nodeLst.item(0);
				this.parseCategories((Element) nd2);
				
			}
			nodeLst =xmldata.getElementsByTagName("FieldList");
			if (nodeLst.getLength() > 0) {
				nd2= nodeLst.item(0);
				this.parseFields((Element) nd2);//找出所有的欄位定義
			}



			nodeLstItem=xmldata.getElementsByTagName("Article");
			this.parseArticles(nodeLstItem);
			// isOk becomes true only when all three steps finish. After an exception, whatever was
			// parsed so far stays in the fields, and the listener receives false.
			isOk=true;
		}catch (Exception e){
		}

		//關閉 載入
		if(this.listener!=null){
			// Loading is switched off before the result is delivered, whether or not parsing
			// succeeded.
			this.listener.onLoading(false);
			this.listener.onResult(this.url, isOk);
		}
	}

}
