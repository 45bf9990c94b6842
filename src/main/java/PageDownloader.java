/*
 * Sends three saved stats values as query parameters to a game-center page over HTTP on a
 * background thread, keeps the response body in data and reports each state change to
 * GameMidlet.screen.handleState. startDownload builds url, picking one of two hosts by useAltHost,
 * then starts a thread whose run calls download. download reports STATE_IDLE, then STATE_PROGRESS
 * percentages as bytes arrive, then STATE_DONE, or STATE_FAILED with PROGRESS_ERROR. data and
 * progress are written on the download thread and read by callers.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class PageDownloader extends Thread{
	public String url;
    public static final byte STATE_IDLE = 0, STATE_DONE = 1,
                             STATE_PROGRESS = 2,  STATE_FAILED = 3;
	public static final byte PROGRESS_ERROR = 101;
    private int progress;
	public byte[] data;
    /**
     * When true, the request is opened on the first host, and the second host is named in an
     * X-Online-Host header in download.
     */
    public static boolean useAltHost = true;


	public void startDownload() {
        if (useAltHost) {
            url = "http://10.0.0.172/gamecenter/night2.jsp?type=1&gameid=6&val1="
		        + GameScreen.savedStats[0] + "&val2=" + GameScreen.savedStats[1] + "&val3=" + GameScreen.savedStats[2];
        } else {
		    url = "http://203.0.113.10:8080/gamecenter/night2.jsp?type=1&gameid=6&val1="
		        + GameScreen.savedStats[0] + "&val2=" + GameScreen.savedStats[1] + "&val3=" + GameScreen.savedStats[2];
        }
		progress = 0;
		new Thread(this).start();
	}

    public void setProgress(int prog) {
        progress = prog;
    }

    public int getProgress() {
        return progress;
    }


	/**
	 * An IOException from download can come only from the close calls in its finally block; it is
	 * dropped here, so no extra status is reported for it.
	 */
	public void run() {
		try {
			download(url);
		} catch (IOException e) {}
	}


	public void download(String TheUrl) throws IOException
	{
		HttpConnection c = null;
		InputStream is = null;
		int len = 0;
        int i = 0;

		updateStatus(STATE_IDLE,0);

        progress = 0;

		try
		{
			c = (HttpConnection) Connector.open(TheUrl);
   			c.setRequestProperty("Connection","Close");
            if (useAltHost) {
                c.setRequestProperty("X-Online-Host", "203.0.113.10:8080");
            }
			is = c.openInputStream();
			// getLength gives -1 when the server sends no content length, which selects the
			// growing-buffer path below.
			len = (int) c.getLength();

			// unknown content length: start at 512 bytes and double as the body grows
			boolean unknownLength = len < 0;
			if(len <0)
				len=512;

			data = new byte[len];

			int x = 0;

			while ((i = is.read()) != -1) {
				// The response code is checked for every byte; a non-OK code closes the stream and
				// connection, clears data, reports STATE_FAILED and returns before the finally
				// block's status checks matter.
				if(c.getResponseCode() == HttpConnection.HTTP_OK) {
					data[x]= (byte) i;
					x++;
					// With a known length, reading stops once the buffer is full. With an unknown
					// length the buffer doubles, for example from 512 to 1024 bytes when the 512th
					// byte arrives.
					if( x >=len) {
						if(!unknownLength) break;
						byte[] grown = new byte[len * 2];
						System.arraycopy(data, 0, grown, 0, x);
						data = grown;
						len = grown.length;
					}
                    // With an unknown length the percentage is taken against the current buffer,
                    // so it can fall after a doubling: 511 of 512 bytes gives 99, and 512 of 1024
                    // gives 50.
                    if(((x*100)/len) != progress) {
                        progress = ((x*100)/len);
                        updateStatus(STATE_PROGRESS,((x*100)/len));
                    }
				}else
				{
					is.close();
					c.close();
					data = null;
					updateStatus(STATE_FAILED,PROGRESS_ERROR);
					return;
				}

			}

			// data keeps exactly the bytes read
			if(x < data.length) {
				byte[] body = new byte[x];
				System.arraycopy(data, 0, body, 0, x);
				data = body;
			}

			progress = 100;
            updateStatus(STATE_PROGRESS,progress);
			updateStatus(STATE_DONE,0);

		} catch (Exception e) {
            e.printStackTrace();
			updateStatus(STATE_FAILED,PROGRESS_ERROR);
		} finally {
			// A connection or stream that was never opened sends STATE_FAILED again here, after
			// the one from the catch block.
			if (is!=null)
				is.close();
			else
				updateStatus(STATE_FAILED,PROGRESS_ERROR);

			if (c!=null)
				c.close();
			else
				updateStatus(STATE_FAILED,PROGRESS_ERROR);

			System.gc();
		}

    }

 	protected final void updateStatus(int status,int prog) {
      	// Runs on the download thread, so handleState is called from that thread and not from the
      	// UI thread.
      	GameMidlet.screen.handleState(status, prog);
   	}

}
