package mb.fw.net.common;

/**
 * An adaptor bean: its configuration starts it when the context is ready and stops it on close.
 */
public interface NetworkAdaptor {

	void start();

	void stop();
}
