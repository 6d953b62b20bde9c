package com.jetbrains.cidr.lang

/** The C-family languages a file may be written in. */
enum class CLanguageKind { C, CPP, OBJ_C, OBJ_CPP }
