/*
 * Holds one labelled grid entry: a name, an int icon key, and optional detail and count strings.
 * toJson writes only name and count, and toString returns that JSON text.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AppItem {

    public String name;

    public String detail;

    public String count;

    public int icon;

    public AppItem(String name,int icon){
        this.name = name;
        this.icon = icon;
    }

    public JSONObject toJson(){
        JSONObject jo = new JSONObject();
        try {
            jo.put("name",name);
            jo.put("count",count);
        } catch (JSONException e) {
        }
        return jo;
    }

    public String toString(){
        return toJson().toString();
    }
}
