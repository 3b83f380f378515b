/*
 * Account record with a JSON round trip. The constructor reads account and nickname through g_2.a
 * applied to their bytes, plus addTime and useStatement. toJson writes them back, passing account
 * and nickname through g_2.b and then ByteEncoder.transform. Accounts sort by addTime in ascending
 * order.
 */
package app.model2;

import androidx.annotation.NonNull;

import c.c.b.s.g_2;

import app.ui.helpers.ByteEncoder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Account implements Comparable {
    public String account;
    public String nickname;
    public long addTime;
    public boolean useStatement;


    /**
     * If a key is missing, fields read before it keep their values and later ones stay null, 0 or
     * false. getBytes uses the platform default charset.
     */
    public Account(JSONObject jsonObject){
        try {
            this.account = new String(g_2.a(((String)jsonObject.get("account")).getBytes()));
            this.nickname =new String(g_2.a(((String)jsonObject.get("nickname")).getBytes()));
            this.addTime =jsonObject.getLong("addTime");
            this.useStatement = jsonObject.getBoolean("useStatement");
        }catch (JSONException e){
            e.toString();
        }
    }

    public JSONObject toJson(){
        HashMap<String,Object> map = new HashMap<String,Object>();
        map.put("account",this.getAccount());
        // The nickname goes through the same g_2.b and ByteEncoder.transform steps that getAccount
        // applies to account.
        map.put("nickname",new String(ByteEncoder.transform(g_2.b(nickname.getBytes()))));
        map.put("addTime",this.addTime);
        map.put("useStatement",this.useStatement);
        return new JSONObject(map);
    }

    /**
     * Returns the transformed form of the stored field, not the raw value.
     */
    public String getAccount() {
        return new String(ByteEncoder.transform(g_2.b(account.getBytes())));
    }

    public Account() {
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // Throws ClassCastException for a non-Account argument. For example, addTime 5 against 9
        // returns -1.
        Account account = (Account)o;
        if(this.addTime < account.addTime){
            return  -1;
        }else if(this.addTime > account.addTime){
            return 1;
        }else {
            return 0;
        }
    }
}
