/*
 * Calls server scripts for sale, restock, exchange, debt and payment data and delivers each
 * asynchronous reply to whichever screen or adapter fields are set. A setter must run before any
 * request, because it chooses the receiver and sets context, which the toasts and progress dialogs
 * need. For each reply, a body starting with "null" becomes an error toast. Any other body is
 * parsed by a Negocio class and handed to the non-null receivers. The setters clear only some of
 * the other receivers, so a receiver set earlier can still get later results.
 */
package co.velvolio.breadking.Comunicacion;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import co.velvolio.breadking.DeudasActivity;
import co.velvolio.breadking.DuedaPagadaActivity;
import co.velvolio.breadking.Negocio.Detalle_Cambiar;
import co.velvolio.breadking.Negocio.Detalle_Reponer;
import co.velvolio.breadking.Negocio.Detalle_Transporte;
import co.velvolio.breadking.Negocio.Detalle_Venta;
import co.velvolio.breadking.Negocio.Venta;
import co.velvolio.breadking.PagarActivity;
import co.velvolio.breadking.ReimprimirVentaReponeCambiaActivity;
import co.velvolio.breadking.VenderReponerCambiarActivity;
import co.velvolio.breadking.VentaDeudaArrayAdapter;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;

public class Vender_Reponer_Cambiar_DeudasHttp {
	
	/**
	 * This is copied from the receiver's getContext() by every setter. It stays null until a
	 * setter runs, and every toast and ProgressDialog here depends on it.
	 */
	private Context context;
	/**
	 * These are the receivers of results. A null field means that screen is not served, and the
	 * callbacks check most of them for null before use.
	 */
	private VenderReponerCambiarActivity vender_cambia_reponer_activity = null;
	private DeudasActivity deudas_activity = null;
	private PagarActivity pagar_activity = null;
	private DuedaPagadaActivity deudapagada_activity = null;
	private VentaDeudaArrayAdapter ventaDeudaArrayAdapter = null;	
	private ReimprimirVentaReponeCambiaActivity reimprimir_venta_repone_cambia_activity = null;
	
	/**
	 * Requests the product list for a user and store, with both ids in the query string. Only the
	 * vender screen receives the parsed Detalle_Transporte result. If that field is null, a valid
	 * reply is dropped without any message.
	 */
	public void Obtener_Detalle_Transporte(int Id_Usuario, int Id_Tienda) throws JSONException {
		System.out.println("Id_Usuario="+Id_Usuario+" ");		    
		httpClient.get("Obtener_Lista_Productos_A_Transportar.php?Id_Usuario="+Id_Usuario+"&Id_Tienda="+Id_Tienda, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode==200){
					// new String(byte[]) decodes using the platform default charset.
					String resultado = new String(responseBody);  
					// The body is treated as an error only when "null" is at index 0. For example,
					// "null" gives 0 and shows the toast, while "[{...}]" gives -1 and is parsed.
					if (resultado.indexOf("null")==0){
						Toast.makeText(context, "problema al obtener productos", Toast.LENGTH_SHORT).show();
					} else {
						if (vender_cambia_reponer_activity!=null){
							Detalle_Transporte detalle_transporte = new Detalle_Transporte();
							vender_cambia_reponer_activity.Monstrar_Productos(detalle_transporte.Cargar_Detalle(resultado));
						}
					}
				}else{
					// The library calls onSuccess for any 2xx code, so a code such as 204 ends up
					// here instead of in onFailure.
					Toast.makeText(context, "HttpStatus NO OK", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// The Throwable can be null, so a fixed text replaces its message in that case.
				String errorMsg = (error != null) ? error.getMessage() : "Error desconocido";
				Toast.makeText(context,"Problema al conectarse al sevidor: " + errorMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * The debt report for one store is delivered only to deudas_activity, which is not
	 * null-checked here. setDeudas_activity must have run before the reply arrives.
	 */
	public void Obtener_Deudas(int Id_Tienda) throws JSONException {
		httpClient.get("Obtener_Reporte_Deudas_App.php?Id_Tienda="+Id_Tienda, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode==200){
					String resultado = new String(responseBody);  
					if (resultado.indexOf("null")==0){
						Toast.makeText(context, "problema al obtener productos", Toast.LENGTH_SHORT).show();
					} else {
						// Venta is built with the debt screen's application context, not with the
						// context field.
						Venta venta = new Venta(deudas_activity.getApplicationContext());
						deudas_activity.Monstrar_Venta(venta.Cargar_VentaJSON(resultado));
					}
				}else{
					Toast.makeText(context, "HttpStatus NO OK", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(context,"Problema al conectarse al sevidor", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Cargar_Detalle runs once for each non-null receiver. If the vender, pagar, reimprimir and
	 * deudapagada fields are all set, the same reply is parsed four times and each screen gets its
	 * own call.
	 */
	public void Obtener_Detalle_Venta(int Id_Venta) throws JSONException {
		System.out.println("Id_Venta="+Id_Venta+" ");		    
		httpClient.get("Obtener_Detalle_Venta.php?Id_Venta="+Id_Venta, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode==200){
					String resultado = new String(responseBody);  
					if (resultado.indexOf("null")==0){
						Toast.makeText(context, "problema al obtener detalle de Venta", Toast.LENGTH_SHORT).show();
					} else {
						Detalle_Venta detalle_venta = new Detalle_Venta();
						if (vender_cambia_reponer_activity!=null){
							vender_cambia_reponer_activity.Monstrar_Detalle_Venta(detalle_venta.Cargar_Detalle(resultado));
						}
						if (pagar_activity!=null){
							pagar_activity.Monstrar_Detalle_Venta(detalle_venta.Cargar_Detalle(resultado));
						}
						if (reimprimir_venta_repone_cambia_activity!=null){
							reimprimir_venta_repone_cambia_activity.Monstrar_Detalle_Venta(detalle_venta.Cargar_Detalle(resultado));
						}
						if (deudapagada_activity!=null){
							deudapagada_activity.Monstrar_Detalle_Venta(detalle_venta.Cargar_Detalle(resultado));
						}
					}								
				}else{
					Toast.makeText(context, "HttpStatus NO OK", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				String errorMsg = (error != null) ? error.getMessage() : "Error desconocido";
				Toast.makeText(context,"Problema al conectarse al sevidor: " + errorMsg, Toast.LENGTH_SHORT).show();
			}
		});		        	   
	}
	
	/**
	 * Cargar_Detalle of Detalle_Venta parses the reply for the vender and pagar screens. The
	 * reimprimir screen instead gets the Detalle_Reponer result, and deudapagada_activity is not
	 * served by this method.
	 */
	public void Obtener_Detalle_Reponer(int Id_Reponer) throws JSONException {		
		System.out.println("Id_Reponer="+Id_Reponer+" ");		    
		httpClient.get("Obtener_Detalle_Reponer_v1.php?Id_Reponer="+Id_Reponer, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode==200){
					String resultado = new String(responseBody);  
					if (resultado.indexOf("null")==0){
						Toast.makeText(context, "problema al obtener detalle de Venta", Toast.LENGTH_SHORT).show();
					} else {
						Detalle_Venta detalle_venta = new Detalle_Venta();
						if (vender_cambia_reponer_activity!=null){
							vender_cambia_reponer_activity.Monstrar_Detalle_Venta(detalle_venta.Cargar_Detalle(resultado));
						}
						if (pagar_activity!=null){
							pagar_activity.Monstrar_Detalle_Venta(detalle_venta.Cargar_Detalle(resultado));
						}
						if (reimprimir_venta_repone_cambia_activity!=null){
							// This is parsed separately from detalle_venta because the reimprimir
							// screen has a dedicated Monstrar_Detalle_Reponer method.
							Detalle_Reponer detalle_reponer = new Detalle_Reponer();
							reimprimir_venta_repone_cambia_activity.Monstrar_Detalle_Reponer(detalle_reponer.Cargar_Detalle(resultado));
						}
					}
				}else{
					Toast.makeText(context, "HttpStatus NO OK", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(context,"Problema al conectarse al sevidor", Toast.LENGTH_SHORT).show();

			}
		});		        	   

	}
	
	/**
	 * This follows the same pattern as Obtener_Detalle_Reponer, except that the reimprimir screen
	 * receives the Detalle_Cambiar parse and other screens get Detalle_Venta.
	 */
	public void Obtener_Detalle_Cambiar(int Id_Cambiar) throws JSONException {
		System.out.println("Id_Cambiar="+Id_Cambiar+" ");		    
		httpClient.get("Obtener_Detalle_Cambiar_v1.php?Id_Cambiar="+Id_Cambiar, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode==200){
					String resultado = new String(responseBody);  
					if (resultado.indexOf("null")==0){
						Toast.makeText(context, "problema al obtener detalle de Venta", Toast.LENGTH_SHORT).show();
					} else {
						Detalle_Venta detalle_venta = new Detalle_Venta();
						if (vender_cambia_reponer_activity!=null){
							vender_cambia_reponer_activity.Monstrar_Detalle_Venta(detalle_venta.Cargar_Detalle(resultado));
						}
						if (pagar_activity!=null){
							pagar_activity.Monstrar_Detalle_Venta(detalle_venta.Cargar_Detalle(resultado));
						}
						if (reimprimir_venta_repone_cambia_activity!=null){
							Detalle_Cambiar detalle_cambiar = new Detalle_Cambiar();
							reimprimir_venta_repone_cambia_activity.Monstrar_Detalle_Cambiar(detalle_cambiar.Cargar_Detalle(resultado));
						}
					}								
				}else{
					Toast.makeText(context, "HttpStatus NO OK", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				String errorMsg = (error != null) ? error.getMessage() : "Error desconocido";
				Toast.makeText(context,"Problema al conectarse al sevidor: " + errorMsg, Toast.LENGTH_SHORT).show();
			}
		});		        	   
	}
	
    /**
     * Sends the three JSON strings as POST form fields in one request. A non-cancelable progress
     * dialog blocks the screen until either callback runs. The result goes only to the vender
     * screen, so setVenderReponerCambiar_activity must have run, because that field is not
     * null-checked.
     */
    public void Agregar_Venta_Reponer_Cambiar(String JSON_venta, String JSON_reponer, String JSON_cambiar){
		// Uses the context field, so a setter must have supplied it before this call.
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Procesando solicitud en el servidor, por favor espere...");
		progressDialog.setCancelable(false);
		progressDialog.show();
		String url = "Agregar_Venta_Reponer_Cambiar_JSON_v3.php";
		RequestParams params = new RequestParams();
		System.out.println("JSON_venta: "+JSON_venta);
        params.put("JSON_venta", JSON_venta);
        params.put("JSON_reponer", JSON_reponer);
        params.put("JSON_cambiar", JSON_cambiar);
		// The form fields, including the full JSON, are printed to standard output.
		System.out.println(url+"?"+params.toString());
        httpClient.post(url,params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The dialog is dismissed before the status check, so it closes on every success
				// path, including the "null" and non-200 branches.
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				if (statusCode==200){
					String resultado = new String(responseBody);
					if (resultado.indexOf("null")==0){
						Toast.makeText(context, "Problema al Agregar venta", Toast.LENGTH_SHORT).show();				
					} else {
						// The raw reply text is passed on without parsing.
						vender_cambia_reponer_activity.Respuesta_Agregar_Venta_Reponer_Cambiar(resultado);
					}
				}else{
					Toast.makeText(context, "HttpStatus NO OK", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				String errorMsg = (error != null) ? error.getMessage() : "Error desconocido";
				// The failure toast uses the application context, unlike the success-path toasts.
				Toast.makeText(context.getApplicationContext(),"Problema al conectarse al sevidor: " + errorMsg, Toast.LENGTH_SHORT).show();
			}
		});		        	   
	}

    /**
     * Builds the same three fields as Agregar_Venta_Reponer_Cambiar but sends them with GET, so
     * they travel in the query string. The result goes to the reimprimir screen, which must be set
     * through setReimprimirVentaReponeCambia_activity.
     */
    public void Anular_Venta_Reponer_Cambiar(String JSON_venta, String JSON_reponer, String JSON_cambiar){
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Anulando, por favor espere...");
		progressDialog.setCancelable(false);
		progressDialog.show();
		String url = "Anular_Venta_Reponer_Cambiar_JSON_v1.php";
		RequestParams params = new RequestParams();
		System.out.println("JSON_venta: "+JSON_venta);
        params.put("JSON_venta", JSON_venta);
        params.put("JSON_reponer", JSON_reponer);
        params.put("JSON_cambiar", JSON_cambiar);
		System.out.println(url+"?"+params.toString());
        httpClient.get(url,params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				if (statusCode==200){
					String resultado = new String(responseBody);
					System.out.println("respues de Anular_Venta_Reponer_Cambiar_JSON.php: "+resultado);
					if (resultado.indexOf("null")==0){
						Toast.makeText(context, "Problema al Anular", Toast.LENGTH_SHORT).show();				
					} else {
						// This screen field is not null-checked, so a null field here would fail
						// only when the reply arrives.
						reimprimir_venta_repone_cambia_activity.Respuesta_Anular_Venta_Reponer_Cambio(resultado);
					}
				}else{
					Toast.makeText(context, "HttpStatus NO OK", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				String errorMsg = (error != null) ? error.getMessage() : "Error desconocido";
				Toast.makeText(context.getApplicationContext(),"Problema al conectarse al sevidor: " + errorMsg, Toast.LENGTH_SHORT).show();
			}
		});		        	   
	}	
    
    /**
     * Records a payment for one sale by a user, using GET with both ids as query parameters. The
     * same dialog handling as the other write calls applies.
     */
    public void Agregar_Pagar(int Id_Venta, int Id_Usuario){
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Registrando pago, espere...");
		progressDialog.setCancelable(false);
		progressDialog.show();	
		String url = "Agregar_Pago.php";
		RequestParams params = new RequestParams();		
        params.put("Id_Venta", Id_Venta);
        params.put("Id_Usuario", Id_Usuario);       
		System.out.println(url+"?"+params.toString());
        httpClient.get(url,params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				if (statusCode==200){
					String resultado = new String(responseBody);
					if (resultado.indexOf("null")==0){
						Toast.makeText(context, "Problema al Agregar venta", Toast.LENGTH_SHORT).show();				
					} else {
						// pagar_activity takes priority. The adapter is used only when
						// pagar_activity is null, and it must then have been set with
						// setVentaDeudaArrayAdapter. It also receives Id_Venta along with the
						// reply.
						if (pagar_activity != null){
							pagar_activity.Respuesta_Agregar_Pago(resultado);
						}else{
							ventaDeudaArrayAdapter.Respuesta_Agregar_Pago(resultado, Id_Venta);
						}
					}
				}else{
					Toast.makeText(context, "HttpStatus NO OK", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				String errorMsg = (error != null) ? error.getMessage() : "Error desconocido";
				Toast.makeText(context.getApplicationContext(),"Problema al conectarse al sevidor: " + errorMsg, Toast.LENGTH_SHORT).show();
			}
		});		        	   
	}
    
	/**
	 * Clears the debt and reimprimir screens, but leaves pagar_activity, deudapagada_activity and
	 * the adapter as they were. Those receivers can still receive detail results after this call.
	 */
	public void setVenderReponerCambiar_activity(VenderReponerCambiarActivity vender_activity) {
		deudas_activity = null;
		reimprimir_venta_repone_cambia_activity = null;
		vender_cambia_reponer_activity = vender_activity;
		context = vender_activity.getContext();
	}

	/**
	 * Clears the debt and vender fields. A pagar screen set earlier keeps receiving
	 * Obtener_Detalle_Venta results.
	 */
	public void setReimprimirVentaReponeCambia_activity(ReimprimirVentaReponeCambiaActivity reimprimir_venta_repone_cambia_activity) {
		deudas_activity = null;
		vender_cambia_reponer_activity = null;
		this.reimprimir_venta_repone_cambia_activity = reimprimir_venta_repone_cambia_activity;
		context = reimprimir_venta_repone_cambia_activity.getContext();
	}
	
	/**
	 * Only the vender field is cleared. For example, after setPagar_activity and then
	 * setDeudas_activity, pagar_activity is still set and keeps getting detail replies.
	 */
	public void setDeudas_activity(DeudasActivity deudas_activity) {
		vender_cambia_reponer_activity = null;
		this.deudas_activity = deudas_activity;
		context = deudas_activity.getContext();
	}

	public void setPagar_activity(PagarActivity pagar_activity) {
		vender_cambia_reponer_activity = null;
		this.pagar_activity = pagar_activity;
		context = pagar_activity.getContext() ;		
	}

	/**
	 * Because pagar_activity is not cleared here, Agregar_Pagar sends its reply to the pagar
	 * screen instead of this adapter whenever both have been set.
	 */
	public void setVentaDeudaArrayAdapter(VentaDeudaArrayAdapter ventaDeudaArrayAdapter) {
		vender_cambia_reponer_activity = null;
		this.ventaDeudaArrayAdapter = ventaDeudaArrayAdapter;
		context = ventaDeudaArrayAdapter.getContext() ;
	}

	public void setDeudaPagada_activity(DuedaPagadaActivity deudapagada_activity) {
		vender_cambia_reponer_activity = null;
		this.deudapagada_activity = deudapagada_activity;
		context = deudapagada_activity.getContext() ;
	}
	
	/**
	 * Returns the context of the last receiver that was set, or null if no setter has run.
	 */
	public Context getContext() {
		return context;
	}
	

}
