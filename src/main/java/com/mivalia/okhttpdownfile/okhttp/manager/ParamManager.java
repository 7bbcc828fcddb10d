package com.mivalia.okhttpdownfile.okhttp.manager;

/**
 * The parameters of one request: its url and the tag that cancels it.
 */
public class ParamManager {
    private final String url;
    private final Object tag;

    private ParamManager(String url) {
        this.url = url;
        this.tag = url;
    }

    public static ParamManager download(String url) {
        return new ParamManager(url);
    }

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }
}
