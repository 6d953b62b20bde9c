// Stand-in for the protocol framework's suspending call handlers: each call is answered by a coroutine on the handler scheduler.
package com.jetbrains.rd.framework.util

import com.jetbrains.rd.framework.IRdEndpoint
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.threading.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.future.future

fun <TReq, TRes> IRdEndpoint<TReq, TRes>.setSuspend(handlerScheduler: IScheduler? = null, handler: suspend (Lifetime, TReq) -> TRes) =
  setAsync { lt, req -> lt.coroutineScope.future(handlerScheduler?.asCoroutineDispatcher ?: Dispatchers.Unconfined) { handler(lt, req) } }
