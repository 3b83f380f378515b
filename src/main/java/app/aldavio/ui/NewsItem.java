/*
 * Holds one news entry: tab, post date, title, category and target URL.
 */
package app.aldavio.ui;

public class NewsItem {
	
	public String tabName;
	
	public String postDate;
	
	public String title;
	
	public String category;
	
	public String targetUrl;
}
