package map

import app.canvas.ApprovalPolicy
import rc.i_2
import rc.j_2

val events: i_2<ApprovalPolicy> = j_2.a(-1)
