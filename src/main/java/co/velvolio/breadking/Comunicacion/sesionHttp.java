/*
 * Logs a user in and routes the app by the reply. login posts Login and Clave as form params to
 * LoginAPP_v1.php and builds a Usuario from the reply text. On a positive id it calls goToMain,
 * which opens MainActivity with that text; any other outcome shows a toast and re-enables the
 * login button. goToMain reads the activity stored by login, so login must run first.
 */
package co.velvolio.breadking.Comunicacion;

import android.content.Intent;
import android.widget.Toast;

import co.velvolio.breadking.LoginActivity;
import co.velvolio.breadking.MainActivity;
import co.velvolio.breadking.Negocio.Usuario;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;

public class sesionHttp {

    /**
     * Stored by login so that goToMain, called later from the response callback, can start the
     * next screen; it is null before login runs.
     */
    private LoginActivity activity;

    public void login(final LoginActivity activity,String login, String clave) throws JSONException {
        this.activity=activity;
        RequestParams params = new RequestParams();
        params.put("Login", login);
        params.put("Clave", clave);
        httpClient.post("LoginAPP_v1.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody){
                String respuesta=new String(responseBody);
                Usuario usuario=new Usuario(respuesta);
                // An id of 0 or below counts as refused credentials, so the button comes back for
                // another try.
                if(usuario.getId()>0){
                    goToMain(respuesta);
                }else{
                    Toast.makeText(activity.getApplicationContext(), "Verifica tus datos", Toast.LENGTH_SHORT).show();
                    activity.Habilitar_Boton_Login();
                }

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Only 404, 500 and 403 get a status toast, and 403 also shows the body; any other
                // code shows the error's text.
                if(statusCode == 404){
                    Toast.makeText(activity.getApplicationContext(), "404 !", Toast.LENGTH_LONG).show();
                }else if(statusCode == 500){
                    Toast.makeText(activity.getApplicationContext(), "500 !", Toast.LENGTH_LONG).show();
                }else if(statusCode == 403){
                    Toast.makeText(activity.getApplicationContext(), "403 !"+new String(responseBody), Toast.LENGTH_LONG).show();
                    System.out.println(statusCode+" "+new String(responseBody)+" "+headers.toString());
                }else{
                    Toast.makeText(activity.getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
                }
                // Every failure branch reaches this, so the user can retry.
                activity.Habilitar_Boton_Login();
            }
        });
    }
    public void goToMain(String Resultado){

        Intent intent=new Intent(activity.getApplicationContext(), MainActivity.class);
        // MainActivity gets the raw reply string under "resultado", the same text Usuario was
        // built from, not a parsed object.
        intent.putExtra("resultado",Resultado);
        activity.startActivity(intent);
    }

}
