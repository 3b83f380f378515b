package app.model2;

import java.util.List;

/**
 * Plain tree node; children may be null for a leaf.
 */
public class TreeNode{

	public String id;
	public String name;
	public String url;
	public List<TreeNode> children;

}
