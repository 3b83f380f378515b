/*
 * An entry with per-language titles and an ordered list of Sections, each with its own title map.
 * localizedTitle looks up AppUtils.currentLanguage and falls back to "zh". It returns null when
 * neither key exists.
 */
package app.model2;

import app.common.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalizedItem {
    public String name;
    public boolean visible;
    public HashMap<String,String> titles;
    public List<Section> sections = new ArrayList<>();
    public String summary;
    public int order;

    public String localizedTitle() {
        String lang = AppUtils.currentLanguage;
        // titles must be set before this is called.
        String name = titles.get(lang);
        if (name != null) return name;
        return titles.get("zh");
    }

    public void addSection(String title, HashMap<String,String> titles){
        Section section = new Section();
        section.title = title;
        section.titles = titles;
        // Sections keep the order in which they were added.
        sections.add(section);
    }

    public class Section
    {
        public String title;
        public HashMap<String,String> titles;
        public boolean collapsed;

        public String localizedTitle() {
            String lang = AppUtils.currentLanguage;
            String name = titles.get(lang);
            if (name != null) return name;
            return titles.get("zh");
        }
    }

}
