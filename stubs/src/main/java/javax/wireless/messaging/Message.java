// Stands in for the WMA (JSR-120/205) interface javax.wireless.messaging.Message, which microemu 2.0.4 does not
// serve (microemu-jsr-120 is not on Maven Central): only the members the game calls.
package javax.wireless.messaging;

public interface Message {

	void setAddress(String address);
}
