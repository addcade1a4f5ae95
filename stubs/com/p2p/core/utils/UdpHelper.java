/*
 * Stand-in for the camera SDK's UdpHelper, which can't be had here, over a real UDP socket. A
 * camera answers in this project's own format, DataOutputStream's writeInt result, writeUTF deviceId.
 */
package com.p2p.core.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class UdpHelper {
	private static UdpHelper instance = new UdpHelper();
	private DatagramSocket socket;
	private Handler handler;

	public static UdpHelper getInstance(Context context) {
		return instance;
	}

	public synchronized void startListen(int port) throws IOException {
		if (socket != null) {
			return;
		}
		final DatagramSocket listenSocket = new DatagramSocket(null);
		listenSocket.setReuseAddress(true);
		listenSocket.bind(new InetSocketAddress(port));
		socket = listenSocket;
		new Thread() {

			@Override
			public void run() {
				byte[] buffer = new byte[1024];
				while (!listenSocket.isClosed()) {
					try {
						DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
						listenSocket.receive(packet);
						DataInputStream in = new DataInputStream(
								new ByteArrayInputStream(packet.getData(), 0, packet.getLength()));
						Message msg = new Message();
						msg.getData().putInt("result", in.readInt());
						msg.getData().putString("deviceId", in.readUTF());
						Handler target = handler;
						if (target != null) {
							target.sendMessage(msg);
						}
					} catch (IOException e) {
						// A closed socket ends the loop; a packet that is not an answer is dropped.
					}
				}
			}
		}.start();
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	// From the listening socket, which the camera answers; the packet already carries deviceId.
	public synchronized void sendData(final byte[] data, final int port, final String ip, String deviceId) {
		final DatagramSocket sendSocket = socket;
		new Thread() {

			@Override
			public void run() {
				try {
					sendSocket.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), port));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public synchronized void stopListen() {
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	public void close() {
		stopListen();
		handler = null;
	}
}
