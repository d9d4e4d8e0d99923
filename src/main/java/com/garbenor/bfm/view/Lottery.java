/*
 * Holds one prize slot of the lottery wheel, filled from a JSONObject by JsonParseUtils; position
 * is a text slot number, and bitmap holds the decoded picture and is left out of toString.
 */
package com.garbenor.bfm.view;

import android.graphics.Bitmap;

import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

public class Lottery{
    private static final long serialVersionUID = 1L;
    public String position;
    public String status;
    public String name;
    public String num;
    public String pic;
    public String thumb_pic;
    public Bitmap bitmap;

    @Override
    public String toString(){
        return "Lottery{"+"position='"+position+'\''+", status='"+status+'\''+", name='"+name+'\''+", num='"+num+'\''+", thumb_pic='"+thumb_pic+'\''+'}';
    }

    public void parseJson(JSONObject jo){
        JsonParseUtils.parse(jo,this);
    }
}
