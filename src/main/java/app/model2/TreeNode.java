/*
 * Tree entry with a title, url and link type, plus its child nodes.
 */
package app.model2;

import java.util.List;

public class TreeNode{

	public String title;
	public String url;
	public String linkType;
	public List<TreeNode> children;

}
