package com.jetbrains.rider.model

import com.jetbrains.rd.util.string.IPrintable

/** #RdProjectViewRequest: a change to the project model, sent by the backend through ProjectModelView.request */
abstract class RdProjectViewRequest : IPrintable
