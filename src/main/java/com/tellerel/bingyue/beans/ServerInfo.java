/*
 * Holds one server record in six private string fields behind getters and setters, plus a public
 * server_status field. Every field starts null.
 */
package com.tellerel.bingyue.beans;

import com.google.gson.annotations.SerializedName;

public class ServerInfo {

    private String create_time;
    private String game_id;
    private String id;
    @SerializedName("new")
    private String news;
    private String server_name;
    /**
     * Public and without accessors, unlike every other field here.
     */
    public String server_status;
    private String status;

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNew() {
        return news;
    }

    public void setNew(String news) {
        this.news = news;
    }

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
