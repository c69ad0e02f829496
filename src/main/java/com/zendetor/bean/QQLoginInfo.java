/*
 * Reply fields: integer ret and is_lost, and strings for msg, nickname, gender, province, city,
 * year, the vip and level flags, and several figureurl links.
 */
package com.zendetor.bean;

public class QQLoginInfo {
    public int ret;
    public String msg;
    public String gender;
    public String is_yellow_vip;
    public String vip;
    public String is_yellow_year_vip;
    public String level;
    public String figureurl_qq_2;
    public String nickname;
    public String yellow_vip_level;
    public int is_lost;
    public String figureurl_2;
    public String figureurl_1;
    public String figureurl_qq_1;
    public String year;
    public String figureurl;
    public String province;
    public String city;
}
