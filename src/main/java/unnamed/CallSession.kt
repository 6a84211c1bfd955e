package unnamed

/**
 * One video call: the peer's IM account, the call's state and its chat data from the AV SDK.
 */
class CallSession(val peerAccount: String, var callState: CallState, val chatData: ChatData) {

    class ChatData(val chatId: Long)
}
