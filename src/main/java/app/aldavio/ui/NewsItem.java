package app.aldavio.ui;

public class NewsItem {
	
	public String title;
	
	public String link;
	
	public String date;
	
	public String category;
	
	public String summary;
}
