package com.dalsavo.timer.cache;

public class ApiUrls {
    /**
     * Endpoint strings below are built once when the class loads, so later changes to apiBase do
     * not reach them. The system property timer.api.base points a run at another server.
     */
    private static String apiBase = System.getProperty("timer.api.base", "https://web.timer-api.example/api/");

    public static String authUrl = apiBase + "user/auth";
    public static String addPayUrl = apiBase + "user/addPay";
    public static String weReceiptUrl = apiBase + "user/weReceipt";

    public static String productUrl = apiBase + "user/product";

    public static String addProgramUrl = apiBase + "program/addList";
    public static String getProgramUrl = apiBase + "program/getList";

    public static String guideUrl = "https://www.jianshu.com/p/0139d030d1e3";
}
