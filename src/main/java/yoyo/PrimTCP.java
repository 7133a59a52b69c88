/*
 * Exposes TCP server sockets to the interpreter as primitives: open a listening socket, accept a
 * connection, send and read byte packets, and close either kind of socket. A packet is framed as a
 * 4-byte big-endian length followed by that many bytes; prim_sendpacket writes it with writeInt,
 * and prim_readpacket reads it back with readInt and readBytes. Both sockets get short timeouts,
 * so blocking calls return regularly and YoYo.pollStop can check for a stop between attempts. I/O
 * failures are printed and reported through LogoError.error, and the reporters return symfalse
 * after that call.
 */
package yoyo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ResourceBundle;

public class PrimTCP implements YoYoMethods {

  /**
   * Returns pairs: each localized command name from the bundle is followed by the name of the
   * static method that implements it.
   */
  public String[] methodList() {
    ResourceBundle bun= PrimStartup.getYoYoCommandsBundle();
    return new String[]{
	bun.getString("primtcp_tcp_open_receive"), "prim_openserver",
	bun.getString("primtcp_tcp_accept"), "prim_accept",
	bun.getString("primtcp_tcp_send_packet"), "prim_sendpacket",
	bun.getString("primtcp_tcp_read_packet"), "prim_readpacket",
	bun.getString("primtcp_tcp_close"), "prim_closesocket"
    };
  }

  public String[] infixList() { return null; }

  public void prePrimCall(Primitive fun, Object[] args, Context c) {}

  public void postPrimCall(Primitive fun, Context c) {}

  static SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd HH:mm");

  public static Object prim_openserver(Object port, Context c) {
    try {
      ServerSocket sres = new ServerSocket(YoYo.aInteger(c,port));
      // A 30 ms timeout makes accept give up with an InterruptedIOException
      // (SocketTimeoutException extends it) instead of blocking indefinitely, and prim_accept
      // relies on that to keep polling.
      sres.setSoTimeout(30);
      return sres;
    } catch (IOException ex) {
      ex.printStackTrace();
      LogoError.error("could not open socket on port: "+YoYo.printToString(port));
      return YoYo.symfalse;
    }
  }

  public static Object prim_accept(Object socket, Context c) {
    // Retries until a connection arrives; after each timeout or reported error, control reaches
    // pollStop, which is the only call in the loop that gets to check for a stop.
    for(;;) {
      try { Socket sres = ((ServerSocket)socket).accept();
	    // The 20 ms read timeout on the accepted socket is what lets readByte and readBytes poll
	    // for a stop while waiting for data.
	    sres.setSoTimeout(20); return sres; }
      catch (InterruptedIOException ex) {}
      catch (IOException ex) {
	ex.printStackTrace();
	LogoError.error("could not accept socket"); }
      YoYo.pollStop(c);
    }
  }

  public static void prim_sendpacket(Object socket, Object bals, Context c) {
    try {
      Socket sock = (Socket)socket;
      Object[] obals = YoYo.aList(c, bals);
      OutputStream out=sock.getOutputStream();
      byte[] barr = listToByteArray(obals);
      writeInt(barr.length, out);
      out.write(barr);
      out.flush();
    } catch (IOException ex) {
      ex.printStackTrace();
      LogoError.error("could not send byte array "+YoYo.printToString(bals)+
		      " to socket "+YoYo.printToString(socket));
    }
  }

  public static byte[] listToByteArray(Object[] balslist) {
    byte[] barr = new byte[balslist.length];
    for (int i=0; i<balslist.length; i++) {
      // Each element must be a Number, and only its low 8 bits are kept: 300 (0x12C) becomes 44,
      // and 255 is stored as byte -1.
      barr[i]=(byte)(((Number)balslist[i]).intValue());
    }
    return barr;
  }

  public static Object[] byteArrayToList(byte[] bytes) {
    Object[] res=new Object[bytes.length];
    for (int i=0; i<bytes.length; i++) {
      // Masking with 0xFF undoes Java's signed bytes, so byte -1 comes back as 255; values 0..255
      // round-trip through listToByteArray.
      res[i]=new Integer(bytes[i]&0xFF);
    }
    return res;
  }

  /**
   * Writes the int most significant byte first: 258 is sent as 0, 0, 1, 2.
   */
  public static void writeInt(int val, OutputStream out) throws IOException {
    out.write((byte)((val>>24)&0x00FF));
    out.write((byte)((val>>16)&0x00FF));
    out.write((byte)((val>>8)&0x00FF));
    out.write((byte)((val)&0x00FF));
  }

  public static int readByte(InputStream in, Context c) throws IOException {
    for (;;) {
      // A read that times out is retried after polling for a stop; end of stream is returned as -1
      // unchanged.
      try { return in.read(); }
      catch(InterruptedIOException ex) {
	YoYo.pollStop(c);
      }
    }
  }

  /**
   * Reads len bytes, as many reads as they take; a stop is polled between reads that time out.
   */
  public static byte[] readBytes(InputStream in, int len, Context c) throws IOException {
    byte[] arr = new byte[len];
    for (int got = 0; got < len;) {
      try {
	// A single read may return fewer bytes than asked for, so got advances by n until len bytes
	// are in; with len 0 the loop never runs and an empty array is returned.
	int n = in.read(arr, got, len - got);
	if (n < 0) throw new IOException("connection closed after "+got+" of "+len+" bytes");
	got += n;
      } catch(InterruptedIOException ex) {
	YoYo.pollStop(c);
      }
    }
    return arr;
  }

  public static int readInt(InputStream in, Context c) throws IOException {
    // Reverses writeInt: bytes 0, 0, 1, 2 rebuild 258.
    int res=(readByte(in,c)&0x00FF)<<24;
    res|=(readByte(in,c)&0x00FF)<<16;
    res|=(readByte(in,c)&0x00FF)<<8;
    res|=(readByte(in,c)&0x00FF);
    return res;
  }

  public static Object prim_getstring(Object socket, Context c) {
    try {
      Socket sock = (Socket)socket;
      InputStream in=sock.getInputStream();
      // Waits until the 4 length bytes are available, polling for a stop on each pass, before
      // reading a length-prefixed string.
      while(in.available()<4) {
	YoYo.pollStop(c);
      }
      int strlen = readInt(in, c);
      // A negative length is rejected here because new byte[negative] would throw
      // NegativeArraySizeException.
      if (strlen<0) throw new IOException("invalid string length: "+strlen);
      // The bytes are decoded with the platform default charset.
      return new String(readBytes(in, strlen, c));
    } catch (IOException ex) {
      ex.printStackTrace();
      LogoError.error("can't get string from socket "+YoYo.printToString(socket));
      return YoYo.symfalse;
    }
  }

  public static Object prim_readpacket(Object socket, Context c) {
    try {
      Socket sock = (Socket)socket;
      InputStream in=sock.getInputStream();
      // Unlike prim_getstring, there is no available() wait here; readByte's timeout loop does the
      // waiting.
      int arrlen = readInt(in, c);
      if (arrlen<0) throw new IOException("invalid packet length: "+arrlen);
      return byteArrayToList(readBytes(in, arrlen, c));
    } catch (IOException ex) {
      ex.printStackTrace();
      LogoError.error("can't get string from socket "+YoYo.printToString(socket));
      return YoYo.symfalse;
    }
  }

  public static void prim_closesocket(Object socket, Context c) {
    try {
      // Both accepted sockets and listening sockets returned by prim_openserver can be closed
      // here.
      if (socket instanceof Socket) {
	((Socket)socket).close();
      } else if (socket instanceof ServerSocket) {
	((ServerSocket)socket).close();
      } else {
	LogoError.error("can't tcp-close something that isn't a socket: "+YoYo.printToString(socket));
      }
    } catch (IOException ex) {
      ex.printStackTrace();
      LogoError.error("can't close the socket. Java sucks.");
    }
  }

}
