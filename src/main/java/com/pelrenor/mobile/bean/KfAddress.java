/*
 * Read-only holder for the kf reply: status ints, service and login links, one personal-center
 * entry, the list of allowed login channels, a stored-center flag and an extra pay link. There are
 * getters only, so the values come from the parsed reply.
 */
package com.pelrenor.mobile.bean;

import java.util.List;

/**
 * Reply of /api/kf.php: the SDK state (hidewindow) and the service links.
 */
public class KfAddress {
    private int ret;
    /**
     * Kept as a raw int. This class does not turn it into a state.
     */
    private int hidewindow;
    private String news_url;
    private String aihelp_url;
    private String facebook_fans_group;
    private String contact_email;
    private String apple_login_url;
    /**
     * A single entry object, not a list. It is null when the reply carries none.
     */
    private UserCenterBean user_center;
    /**
     * The same List<String> type that BaseInfo's can_login_channel takes, so it can be handed over
     * without conversion.
     */
    private List<String> can_login_channel;
    private int show_stored_center;
    private String expand_pay_url;

    public int getRet() {
        return ret;
    }

    public int getHidewindow() {
        return hidewindow;
    }

    public String getNews_url() {
        return news_url;
    }

    public String getAihelp_url() {
        return aihelp_url;
    }

    public String getFacebook_fans_group() {
        return facebook_fans_group;
    }

    public String getContact_email() {
        return contact_email;
    }

    public String getApple_login_url() {
        return apple_login_url;
    }

    public UserCenterBean getUser_center() {
        return user_center;
    }

    public List<String> getCan_login_channel() {
        return can_login_channel;
    }

    public int getShow_stored_center() {
        return show_stored_center;
    }

    public String getExpand_pay_url() {
        return expand_pay_url;
    }
}
