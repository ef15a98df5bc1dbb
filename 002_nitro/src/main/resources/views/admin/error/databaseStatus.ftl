{"state": "${jsonResp.state}"}
