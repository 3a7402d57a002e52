package com.zenletia.apps.tripletriad.reseau;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Recherche d'une partie : un datagramme est envoyé à l'adresse de broadcast du Wi-Fi, et le
 * premier serveur qui répond donne son adresse.
 */
public class Discovery {
	public static final String MESSAGE = "TripleTriad";
	/**Attente d'une réponse, en ms*/
	public static final int TIMEOUT = 1000;
	
	private final Context context;
	private final int port;
	
	public Discovery(Context context, int port){
		this.context = context;
		this.port = port;
	}
	
	/**
	 * Returns the address of the first server that answers within TIMEOUT, or null; null at once
	 * when the Wi-Fi has no address.
	 */
	public String getServerIp(){
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifi == null ? null : wifi.getDhcpInfo();
		if(dhcp == null || dhcp.ipAddress == 0){
			return null;
		}
		// DhcpInfo holds its addresses with the first byte lowest.
		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		byte[] address = new byte[4];
		for(int k = 0; k < 4; k++){
			address[k] = (byte) (broadcast >> (k * 8));
		}
		DatagramSocket socket = null;
		try{
			socket = new DatagramSocket();
			socket.setBroadcast(true);
			socket.setSoTimeout(TIMEOUT);
			byte[] data = MESSAGE.getBytes();
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByAddress(address), port));
			DatagramPacket answer = new DatagramPacket(new byte[64], 64);
			socket.receive(answer);
			return answer.getAddress().getHostAddress();
		}catch(IOException e){
			return null;
		}finally{
			if(socket != null){
				socket.close();
			}
		}
	}
}
