/*
 * A Volley request that sends the given map as request parameters and parses the response body
 * into a JSONObject. Volley runs parseNetworkResponse on a network thread, then hands a success to
 * deliverResponse or a failure to deliverError on the main thread. A body that is not a JSON
 * object becomes a ParseError.
 */
package volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 파라미터를 form 으로 POST 하고 응답을 JSON 객체로 받는 요청.
 */
public class DnVolleyRequest extends Request<JSONObject> {

    private Map<String, String> params;
    private Response.Listener<JSONObject> listener;

    public DnVolleyRequest(int method, String url, Map<String, String> params,
                           Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley encodes this map as the form body for POST and PUT requests; a null map sends an
        // empty body.
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, with UTF-8 when none is given. The
            // cache entry is built from the response headers.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }

    //RequestFuture 처럼 리스너가 에러도 받는 경우 그쪽에도 실패를 넘긴다
    @Override
    public void deliverError(VolleyError error) {
        // super passes the error to the errorListener given to the constructor.
        super.deliverError(error);
        if (listener instanceof Response.ErrorListener) {
            ((Response.ErrorListener) listener).onErrorResponse(error);
        }
    }
}
