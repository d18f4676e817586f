// Stand-in for a CameraX internal: image processing input (the library can't be had here); only what an unused branch of CameraDispatcher references.
package processing;

import packets.ImagePacket;

public class PacketInput {
    public ImagePacket packet;
    public int jpegQuality;
}
