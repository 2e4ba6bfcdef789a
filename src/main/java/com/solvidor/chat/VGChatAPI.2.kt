package com.solvidor.chat
