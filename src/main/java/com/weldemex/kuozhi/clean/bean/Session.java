/*
 * Face session read from the face plugin's session calls, exposed only through getters, with the
 * nested Upload.Form giving the action URL and parameters of an upload form.
 */
package com.weldemex.kuozhi.clean.bean;

import com.weldemex.kuozhi.v3.model.bal.User;
import com.weldemex.kuozhi.v3.model.result.UserResult;

import java.io.Serializable;
import java.util.Map;

/**
 * A face session: type register|compare, status processing|successed|failed.
 */
public class Session implements Serializable {
    private String id;
    private String type;
    private String status;
    private String lastFailed;
    private User user;
    private Upload upload;
    private UserResult login;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getLastFailed() {
        return lastFailed;
    }

    public User getUser() {
        return user;
    }

    public Upload getUpload() {
        return upload;
    }

    public UserResult getLogin() {
        return login;
    }

    /**
     * Nesting Form under Upload gives the JSON shape upload.form.action and upload.form.params.
     */
    public static class Upload implements Serializable {
        private Form form;

        public Form getForm() {
            return form;
        }

        public static class Form implements Serializable {
            private String action;
            /**
             * Form field names mapped to their values; Gson leaves this null when the JSON has no
             * params.
             */
            private Map<String, String> params;

            public String getAction() {
                return action;
            }

            public Map<String, String> getParams() {
                return params;
            }
        }
    }
}
