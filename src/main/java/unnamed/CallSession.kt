package unnamed

import com.netease.nimlib.sdk.avchat.model.AVChatData

/**
 * One video call: the peer's IM account, the call's state and its chat data from the AV SDK (known
 * once the call is placed).
 */
class CallSession(val peerAccount: String, var callState: CallState, var chatData: AVChatData?)
