/*
 * Holds a request outcome set once through the constructor: a Boolean flag, an int code and text,
 * title and body strings, of which code, title and body are exposed through getters.
 */
package app.events;

public class QuoteResponse {
    public QuoteResponse(Boolean ok, int code, String text, String title, String body) {
        this.ok = ok;
        this.code = code;
        this.text = text;
        this.title = title;
        this.body = body;
    }

    private Boolean ok;
    private int code;
    private String text;
    private String title;
    private String body;

    public String getTitle() {
        return title;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }
}
