/*
 * Serializable holder for a name, a single value and a list of values that starts empty.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KeyValueItem implements Serializable
{
    public String name;
    public String value;
    public List<String> values = new ArrayList<String>();
}
