/*
 * Seven gifts, each naming the asset folder its frames are read from.
 */
package unnamed

/**
 * Each gift's frames are the assets "<folderName>/<folderName>NN.png".
 */
enum class GiftType(val folderName: String) {
    Flower("flower"),
    Kiss("kiss"),
    Heart("heart"),
    Crown("crown"),
    RedPacket("red_packet"),
    Love("love"),
    Car("car")
}
